/*
 * Empty serializable base type, so every subclass inherits Serializable.
 */
package com.ralviria.dxck.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
