package com.samsung.ha.led.appsone.dialog;

import android.widget.TextView;

/**
 * Keeps a cell's title view so getView can skip findViewById on recycled rows.
 */
public class AddressAdapterHolder {

	/**
	 * 선택 항목 리스트뷰 셀의 Holder 클래스
	 */
	public TextView title;
}
