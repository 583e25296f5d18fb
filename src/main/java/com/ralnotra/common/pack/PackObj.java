/*
 * Declares no members; PackKV's setObj methods take it as the nested-object type.
 */
package com.ralnotra.common.pack;

public class PackObj{
}
