/*
 * Holds incoming-call settings for one lighting (type, repeat state, duration and ctt positions,
 * name and number) and passes them between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and readFromParcel, reached through the Parcel constructor
 * that CREATOR calls, reads them back in that same order. A field added to one method must go in
 * the same place in the other, or every later field is read from the wrong position. The default
 * constructor sets lighting_id to 100 and both strings to empty.
 */
package com.samsung.ha.led.appsone.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class DTOIncomingCall implements Parcelable {
	public long incomingcall_cd;
	public int lighting_id;
	public int incomingcall_type;
	public int incomingcall_repeat_state;
	public int duration_position;
	public int ctt_position;	
	public String name;
	public String num;

	public DTOIncomingCall() {
		this.incomingcall_cd = 0;
		this.lighting_id = 100;
		this.incomingcall_type = 0;
		this.incomingcall_repeat_state = 0;
		this.duration_position = 0;
		this.ctt_position = 0;		
		this.name = "";
		this.num = "";

	}

	public DTOIncomingCall(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel in) {
		incomingcall_cd = in.readLong();
		lighting_id = in.readInt();
		incomingcall_type = in.readInt();
		incomingcall_repeat_state = in.readInt();
		duration_position = in.readInt();
		ctt_position = in.readInt();
		name = in.readString();
		num = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(incomingcall_cd);
		dest.writeInt(lighting_id);
		dest.writeInt(incomingcall_type);
		dest.writeInt(incomingcall_repeat_state);
		dest.writeInt(duration_position);
		dest.writeInt(ctt_position);
		dest.writeString(name);
		dest.writeString(num);
	}

	public static final Parcelable.Creator<DTOIncomingCall> CREATOR = new Parcelable.Creator<DTOIncomingCall>() {

		@Override
		public DTOIncomingCall createFromParcel(Parcel source) {
			return new DTOIncomingCall(source);
		}

		@Override
		public DTOIncomingCall[] newArray(int size) {
			return new DTOIncomingCall[size];
		}

	};

}
