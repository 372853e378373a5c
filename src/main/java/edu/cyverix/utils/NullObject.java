package edu.cyverix.utils;

import java.io.Serializable;

/**
 * Sent in place of a null reply.
 */
public class NullObject implements Serializable {
}
