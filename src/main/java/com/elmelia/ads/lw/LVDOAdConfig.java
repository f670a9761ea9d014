/*
 * Holds one fetched ad's markup and a flag saying whether it is rendered as MRAID, so the pair can
 * be sent through an Android Parcel and rebuilt by CREATOR.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

class LVDOAdConfig implements Parcelable {
	
	private String adHtml;
	private boolean isMraid = false;
	
	public LVDOAdConfig() {
	}
	
	public LVDOAdConfig(Parcel in) {
		this.adHtml = in.readString();
		this.isMraid = in.readByte() != 0;
	}
	
	
	public boolean isMraid() {
		return isMraid;
	}

	public void setMraid(boolean isMraid) {
		this.isMraid = isMraid;
	}

	public String getAdHtml() {
		return adHtml;
	}
	public void setAdHtml(String adHtml) {
		this.adHtml = adHtml;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.adHtml);
		// The flag travels as a single byte, 1 for true and 0 for false; the Parcel constructor
		// reads the string first and then treats any nonzero byte as true, so both sides must keep
		// this order.
		dest.writeByte((byte) (this.isMraid ? 1 : 0));
		
	}
	
	 public static Parcelable.Creator<LVDOAdConfig> CREATOR = new Parcelable.Creator<LVDOAdConfig>() {
	        public LVDOAdConfig createFromParcel(Parcel in) {
	            return new LVDOAdConfig(in);
	        }

	        public LVDOAdConfig[] newArray(int size) {
	            return new LVDOAdConfig[size];
	        }
	    };
	
}
