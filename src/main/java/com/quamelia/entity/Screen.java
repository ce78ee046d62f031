package com.quamelia.entity;

import java.util.ArrayList;
import java.util.List;

public class Screen
{
	private String name;
	private List<ScreenElement> screenElements;
	private String image2;
	private String image3;
	private String bannerUrl;
	static String loginUrl;
	static String forgotPasswordUrl;
	static String incorrectText;
	static String loginPage;
	static String appType;
	static String fontColor;

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the screenElements
	 */
	public List<ScreenElement> getScreenElements()
	{
		return screenElements;
	}

	/**
	 * @param screenElements the screenElements to set
	 */
	public void setScreenElements(List<ScreenElement> screenElements)
	{
		this.screenElements = screenElements;
	}

	/**
	 * Add a new screen element.
	 *
	 * @param se screen element to add
	 */
	public void addScreenElement(ScreenElement se)
	{
		if (se == null) return;
		if (screenElements == null)
		{
			screenElements = new ArrayList<ScreenElement>();
		}
		screenElements.add(se);
	}

	/**
	 * @return the image2
	 */
	public String getImage2()
	{
		return image2;
	}

	/**
	 * @param image2 the image2 to set
	 */
	public void setImage2(String image2)
	{
		this.image2 = image2;
	}

	/**
	 * @return the image3
	 */
	public String getImage3()
	{
		return image3;
	}

	/**
	 * @param image3 the image3 to set
	 */
	public void setImage3(String image3)
	{
		this.image3 = image3;
	}
	
	public void setBannerUrl(String bannerUrl)
	{
		this.bannerUrl = bannerUrl;
	}
	
	public String getBannerUrl()
	{
		return bannerUrl;
	}

	public void setForgotPasswordUrl(String url)
	{
		forgotPasswordUrl = url;
	}

	public static String getForgotPasswordUrl()
	{
		return forgotPasswordUrl;
	}

	public void setLoginUrl(String url)
	{
		loginUrl = url;
	}

	public static String getLoginUrl()
	{
		return loginUrl;
	}

	public void setIncorrectText(String incorrectText)
	{
		this.incorrectText = incorrectText;
	}

	public static String getIncorrectText()
	{
		return incorrectText;
	}

	public void setLoginPage(String loginPage)
	{
		this.loginPage = loginPage;
	}

	public static String getLoginPage()
	{
		return loginPage;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public static String getAppType()
	{
		return appType;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public static String getFontColor()
	{
		return fontColor;
	}

}
