/*
 * Holds a dictionary's display name and whether it is already available.
 */
package com.adapter;

public class DictionaryItem
{
	public String name;
	public boolean available;

    public DictionaryItem(String name, boolean available)
    {
        this.name = name;
        this.available = available;
    }
}
