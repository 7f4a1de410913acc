/*
 * Plain holder for one statistic: sample count, minimum, maximum, average, total and current
 * value.
 */
package com.gl.softphone;

class EmodelInfo
{
    public int flag;        //标识位：用于置某些标志
    public int count;
    public double min;
    public double max;
    public double average;
    public double total;
    public double current;
};
