/*
 * A mutable holder for one row of a home or landing page, filled one field at a time when a page
 * plist is read, and displayed by ScreenAdapter.
 */
package com.quamelia.entity;

public class ScreenElement
{
	private String icon;
	private String title;
	private String type;
	private String typeExtra;
	/**
	 * In the plist tests a protectedpage value of "y" makes this true.
	 */
	private boolean isProtected;
	private String customProperty;
	/**
	 * Kept as text, for example "7", and never parsed into a number.
	 */
	private String counter;

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTypeExtra()
	{
		return typeExtra;
	}

	public void setTypeExtra(String typeExtra)
	{
		this.typeExtra = typeExtra;
	}

	public boolean isProtected()
	{
		return isProtected;
	}

	public void setProtected(boolean isProtected)
	{
		this.isProtected = isProtected;
	}

	public String getCustomProperty()
	{
		return customProperty;
	}

	public void setCustomProperty(String customProperty)
	{
		this.customProperty = customProperty;
	}

	public String getCounter()
	{
		return counter;
	}

	public void setCounter(String counter)
	{
		this.counter = counter;
	}
}
