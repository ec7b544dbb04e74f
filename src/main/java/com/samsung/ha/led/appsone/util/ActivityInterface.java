/*
 * Setup steps an activity implements: load XML resources, build views, adjust resources and attach
 * event listeners.
 */
package com.samsung.ha.led.appsone.util;

public interface ActivityInterface {
	public void getXmlResources();
	public void initView();
	public void modifyXmlResources();
	public void setEventListener();
}
