package com.fennenex.utillibrary.filter

/**
 * A filter over items of type T, attached to the view that toggles it.
 */
interface Filter<T>
