/*
 * Lists three import modes: ADD, UPDATE and FULL.
 */
package com.galvovo.yup.logic;

public enum ImportMode {
    ADD,

    UPDATE,

    FULL
}
