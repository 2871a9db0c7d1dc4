package com.alvara.library.base;

import java.io.Serializable;

/**
 * Base of the list beans. Serializable, so a row can be passed on in an Intent extra.
 */
public abstract class Entity implements Serializable {
}
