package com.galdevik.api.entity;

import java.io.Serializable;

/**
 * Common base of the request, response and state beans; Gson maps their fields by name.
 */
public abstract class AutoType implements Serializable {

    private static final long serialVersionUID = 1L;
}
