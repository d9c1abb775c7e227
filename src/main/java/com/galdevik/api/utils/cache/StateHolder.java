/*
 * Holds a value with an int state that starts at -1 until reset sets it to 0; tag keeps its
 * initial value, as nothing assigns it.
 */
package com.galdevik.api.utils.cache;

public final class StateHolder<T> {

    // Private attributes :
    private int state = -1;
    private T value = null;
    private String tag = "";

    // public methods :
    public final int getState() {
		return state;
	}

    public final void reset() {
        state = 0;
    }

    public final T getValue() {
        return value;
    }

    public final void setValue(T value) {
        this.value = value;
    }

    public final String getTag() {
        return tag;
    }

}
