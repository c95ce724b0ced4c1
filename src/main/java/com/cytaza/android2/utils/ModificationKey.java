/*
 * Empty class: it declares no fields or methods and holds no state.
 */
package com.cytaza.android2.utils;

public class ModificationKey
{
}
