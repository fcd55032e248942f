/*
 * Keeps key-value entries in a doubly linked list in insertion order, with a count kept in step
 * and lookups by a linear walk from the head. The nodes themselves are the entries handed out, and
 * they can't be modified. Every iterator is registered as a removal listener. remove notifies all
 * listeners before unlinking a node, so an open iteration can step past a removed entry.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap<K , V> implements Iterable< Map.Entry< K , V>>
{
    interface RemovalListener<K,V>
    {
        void onRemove(final Node<K,V> node);
    }

    /**
     * Weak keys let an iterator be collected once nothing else refers to it.
     */
    private WeakHashMap<RemovalListener<K,V>,Boolean> listeners = new WeakHashMap<>();

    Node<K , V>     head;
    private Node<K, V>  tail;
    private int     count = 0;

    /**
     * Walks forward with a cursor on the last returned node and no stop node, so it also reaches
     * entries appended during the walk. next returns null, not an exception, when nothing is left.
     */
    private class NodeIterator implements Iterator<Map.Entry<K,V>>,RemovalListener<K,V>
    {
        private Node<K,V> cursor;
        private boolean atStart = true;

        NodeIterator()
        {
        }

        @Override
        public void onRemove( Node<K, V> node ){
            // If the node just returned is removed, the cursor steps back to its predecessor, so
            // the next call yields the removed node's successor. Over A, B, C with the cursor on
            // B, removing B moves it to A, and next gives C. Removing the head returns the walk to
            // the start.
            if( node == cursor){
                cursor = node.prev;
                atStart = (cursor == null);
            }
        }

        @Override
        public boolean hasNext(){
            return atStart ? (LinkedEntryMap.this.head != null) : ((cursor != null) && (cursor.next != null));
        }

        @Override
        public Map.Entry<K, V> next(){
            if(atStart){
                atStart = false;
                cursor = LinkedEntryMap.this.head;
            }else{
                cursor = (cursor == null)? null : (cursor.next);
            }
            return cursor;
        }
    }

    /**
     * Walks from nextNode to stopNode inclusive. Both are fixed at creation, so entries appended
     * later are not visited.
     */
    private abstract static class BaseNodeIterator<K,V> implements Iterator<Map.Entry<K,V>>,RemovalListener<K,V>
    {
        Node<K,V> nextNode;
        Node<K,V> stopNode;

        BaseNodeIterator(final Node<K,V> nextNode, final Node<K,V> stopNode){
            this.stopNode = stopNode;
            this.nextNode = nextNode;
        }

        private Node<K,V> advance(){
            final Node<K,V> next = nextNode;
            final Node<K,V> end  = stopNode;
            // Gives null once the stop node has been handed out, or when there is no stop node.
            return ((next == end)||(end == null))? null: stepNext(next);
        }

        @Override
        public void onRemove( final Node<K, V> node ){
            // If the only remaining node is removed, both ends clear. A removed stop node moves
            // one step back toward the start, and a removed next node is skipped through advance,
            // which can still read its links. Over A, B, C with next on B, removing C makes B the
            // stop, and removing B makes C the next.
            if ((stopNode == node) && (node == nextNode)) {
                nextNode = stopNode = null;
            }
            if (stopNode == node) {
                stopNode = stepStop(stopNode);
            }
            if (nextNode == node) {
                nextNode = advance();
            }
        }

        @Override
        public boolean hasNext( ){
            return nextNode != null;
        }

        @Override
        public Map.Entry<K, V> next(){
            final Node<K,V> currentNode = nextNode;
            nextNode = advance();
            return currentNode;
        }

        abstract Node<K,V> stepStop(Node<K,V> node);
        abstract Node<K,V> stepNext(Node<K,V> node);
    }

    static class ForwardIterator<K,V> extends BaseNodeIterator<K,V>
    {
        ForwardIterator( Node<K,V> nextNode , Node<K,V> stopNode){
            super(nextNode,stopNode);
        }

        @Override
        Node<K,V> stepStop(Node<K,V> node){
            return node.prev;
        }

        @Override
        Node<K,V> stepNext(Node<K,V> node) {
            return node.next;
        }
    }

    private static class ReverseIterator<K,V> extends BaseNodeIterator<K,V>
    {
        ReverseIterator(Node<K,V> nextNode, Node<K,V> stopNode){
            super(nextNode,stopNode);
        }

        @Override
        Node<K,V> stepStop(Node<K,V> node){
            return node.next;
        }

        @Override
        Node<K,V> stepNext(Node<K,V> node ) {
            return node.prev;
        }
    }

    public LinkedEntryMap() {}

    public int size(){
        return count;
    }

    @Override
    public boolean equals( Object object ) {
        if( object == this ){
            return true;
        }
        if( !( object instanceof LinkedEntryMap ) ){
            return false;
        }
        final LinkedEntryMap<?,?> other = (LinkedEntryMap<?,?>) object;
        if( size() != other.size() ){
            return false;
        }
        final Iterator<Map.Entry<K,V>> thisIt = iterator();
        final Iterator<?> otherIt = other.iterator();
        // Entries are compared pairwise in order, so the same pairs in a different order make the
        // maps unequal.
        while( thisIt.hasNext() && otherIt.hasNext() ){
            final Map.Entry<K,V> thisEntry = thisIt.next();
            final Object otherObject = otherIt.next();
            if(
                ( (thisEntry == null) && (otherObject != null) ) ||
                ( (thisEntry != null) && !thisEntry.equals( otherObject ) )
            )
            {
                return false;
            }
        }
        return !( thisIt.hasNext() || otherIt.hasNext() );
    }

    @Override
    public int hashCode( ){
        int out = 0;
        for( Map.Entry<K,V> entry: this){
            out += entry.hashCode();
        }
        return out;
    }

    @Override
    public Iterator<Map.Entry<K,V>> iterator(){
        // Runs from head to the current tail; on an empty list both are null and hasNext is false
        // at once.
        final ForwardIterator<K,V> it = new ForwardIterator<K,V>(head,tail);
        listeners.put( it , false );
        return it;
    }

    public NodeIterator nodeIterator(){
        final NodeIterator it = new NodeIterator();
        listeners.put(it,false);
        return it;
    }

    public Iterator<Map.Entry<K,V>> descendingIterator(){
        final ReverseIterator<K,V> it = new ReverseIterator<>(tail,head);
        listeners.put( it , false );
        return it;
    }

    public Map.Entry<K,V> getFirstEntry(){
        return head;
    }

    public Map.Entry<K,V> getLastEntry(){
        return tail;
    }

    /**
     * Appends at the tail without checking for the key; put looks the key up first.
     */
    protected Node<K, V> addNode( K key, V value ) {
        final Node<K, V> node = new Node<K, V>(key, value);
        count += 1;
        if( tail == null ){
            head = node;
            tail = node;
            return node;
        }
        tail.next = node;
        node.prev = tail;
        tail = node;
        return node;
    }

    protected Node<K, V> findNode( K key ) {
        Node<K, V> current = head;
        while ( current != null ) {
            // The stored key's equals is called, so stored keys must be non-null; a missing key
            // walks the whole list.
            if (current.key.equals(key)) {
                return current;
            }
            current = current.next;
        }
        return null;
    }

    /**
     * An existing key keeps its stored value, and that value is returned. A new key is appended
     * and null is returned.
     */
    public V put( K key , V value ) {
        final Node<K , V> node = findNode(key);
        if( node != null ){
            return node.value;
        }
        addNode( key , value );
        return null;
    }

    public V remove( K key ) {
        final Node<K , V> node = findNode(key);
        if( node == null ) {
            return null;
        }
        count -= 1;

        // Listeners run while the node is still linked, so iterators can read its prev and next to
        // move off it; unlinking first would leave them stranded.
        if( !listeners.isEmpty() ) {
            for ( RemovalListener<K , V> listener : listeners.keySet() ) {
                listener.onRemove(node);
            }
        }
        final Node<K, V> prev = node.prev;
        if( prev != null ) {
            prev.next = node.next;
        }else{
            head = node.next;
        }
        final Node<K, V> next = node.next;
        if( next != null ){
            next.prev = prev;
        }else{
            tail = prev;
        }
        node.prev = node.next = null;
        return node.value;
    }

    /**
     * Each node is both the list link and the entry callers see. equals and hashCode call methods
     * on key and value, so both must be non-null there.
     */
    static class Node<K, V> implements Map.Entry<K, V>
    {
        final K key;
        final V value;
        Node<K, V> next, prev;

        Node( final K k , final V v ){
            this.key    = k;
            this.value  = v;
        }

        @Override
        public K getKey(){
            return key;
        }

        @Override
        public V getValue(){
            return value;
        }

        @Override
        public V setValue( V object ){
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals( Object object ){
            if( object == this ){
                return true;
            }
            if( !( object instanceof Node ) ){
                return false;
            }
            final Node<?,?> other = ( Node<?,?> ) object;
            return ( key.equals( other.key ) ) && ( value.equals( other.value ) );
        }

        @Override
        public int hashCode(){
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public String toString(){
            return key + "=" + value;
        }
    }

    @Override
    public String toString(){
        // Builds the form [k1=v1, k2=v2]; an empty map gives [].
        final StringBuilder out = new StringBuilder();
        out.append( "[" );
        final Iterator<Map.Entry<K,V>> it = iterator();
        while( it.hasNext() ){
            final Map.Entry<K,V> entry = it.next();
            out.append( entry.toString() );
            out.append( it.hasNext() ? ", " : "" );
        }
        out.append( "]" );
        return out.toString();
    }
}
