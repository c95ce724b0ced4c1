/*
 * Single-method contract that inspects a ModificationKey and returns a boolean verdict.
 */
package com.cytaza.android2.utils;

public interface KeyValidator
{
	boolean validateKey(ModificationKey modificationKey);
}
