package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.DefineType;

/**
 * One body field: its column index, the key it is stored under, the type it is converted to, and
 * for fixed-length lines its start and end points.
 */
public class BodyDefine
{
    private int index;
    private String key;
    private DefineType defineType;
    private int startPoint;
    private int endPoint;

    public BodyDefine(int index, String key, DefineType defineType, int startPoint,
	    int endPoint)
    {
	this.index = index;
	this.key = key;
	this.defineType = defineType;
	this.startPoint = startPoint;
	this.endPoint = endPoint;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public DefineType getDefineType() {
        return defineType;
    }

    public int getStartPoint() {
        return startPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }
}
