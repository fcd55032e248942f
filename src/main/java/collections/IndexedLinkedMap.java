/*
 * Adds a HashMap from key to list node, so lookup, put and remove find nodes in constant time
 * instead of walking the list, while iteration stays in insertion order.
 */
package collections;

import java.util.HashMap;
import java.util.Map;

public class IndexedLinkedMap<K,V> extends LinkedEntryMap<K,V>
{
    private HashMap<K,Node<K,V>> index;

    public IndexedLinkedMap()
    {
        index = new HashMap<>();
    }

    public boolean contains( K key ){
        return index.containsKey( key );
    }

    @Override
    public V put( K key , V value )
    {
        // An existing key keeps its old value, which is returned; only new keys are appended and
        // indexed.
        final Node<K,V> node = findNode(key);
        if( node != null ){
            return node.value;
        }
        index.put( key , addNode(key,value) );
        return null;
    }

    @Override
    public V remove( K key ){
        // The base remove finds the node through the index, so the index entry must be dropped
        // after it, not before.
        final V output = super.remove(key);
        index.remove(key);
        return output;
    }

    @Override
    protected Node<K,V> findNode( K key )
    {
        return index.get(key);
    }

    // Returns the entry inserted just before the given key, if the key is present
    public Map.Entry<K,V> getEntry(K key){
        return contains(key) ? index.get(key).prev : null;
    }
}
