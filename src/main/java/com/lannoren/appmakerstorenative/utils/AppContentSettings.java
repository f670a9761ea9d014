/*
 * Holds the app's content settings as one shared object, filled from the first row of a cursor by
 * setCursor and read back through getters. Reading the row stores the background color string and
 * at once derives the theme: the color's luminance picks a light or dark theme resource and a
 * darker or lighter secondary color. The background, logo and photo images are each built from a
 * set of size columns. getBackgroundImage picks the tablet or normal background by a boolean
 * resource. Until setCursor reads a row, the getters return the field defaults, and the images are
 * null.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Image;

public class AppContentSettings
{
	/**
	 * Created on the first getInstance call and then shared by every later caller.
	 */
	private static AppContentSettings instance = null;
	
	/**
	 * Defaults kept until detectCurrentTheme parses a background color; the high byte 0xff is full
	 * alpha in Android's ARGB color int.
	 */
	private int mBackgroundColor = 0xffffffff;
	private int mSecondaryBackgroundColor = 0xffcccccc;
	
	/**
	 * Not read from the cursor; only setPaypalClientId sets it.
	 */
	private String paypalClientId;
	private String backgroundColorStr;
	
	private boolean mIsLight = true;
	private boolean freeBanner = false;
	private String timezone;

	private Image tabletBackgroundImage;
	private Image backgroundImage;
	private Image logo;
	private Image photo;
	
	private int horizontalAlign;
	private int verticalAlign;
	/**
	 * Theme style resource ID, where 0 means not yet computed, since Android resource IDs are
	 * never 0.
	 */
	private int mCurrentTheme;
	private String mobileTheme;

	private AppContentSettings()
	{
		super();
	}
	
	public static AppContentSettings getInstance()
	{
		if (instance == null) {
			instance = new AppContentSettings();
		}
		
		return instance;
	}
	
	public int getBackgroundColor()
	{
		return mBackgroundColor;
	}
	
	public int getSecondaryBackgroundColor()
	{
		return mSecondaryBackgroundColor;
	}
	
	public void setCursor(Cursor cursor)
	{
		// Only the first row is read, and the cursor is left on it; an empty cursor leaves every
		// field as it was.
		if (cursor.moveToFirst()) {
			
			backgroundColorStr = CursorUtils.getString(cursor, "background_color");
			// Runs right after the color string is stored, so the theme and both colors follow
			// this row's color.
			detectCurrentTheme();

			backgroundImage = new Image();
			backgroundImage.setLarge(CursorUtils.getString(cursor, "background_image_large"));
			backgroundImage.setSmall(CursorUtils.getString(cursor, "background_image_small"));
			backgroundImage.setOriginal(CursorUtils.getString(cursor, "background_image_original"));
			backgroundImage.setAndroid320(CursorUtils.getString(cursor, "background_image_android_320"));
			backgroundImage.setAndroid480(CursorUtils.getString(cursor, "background_image_android_480"));
			backgroundImage.setAndroid800(CursorUtils.getString(cursor, "background_image_android_800"));
			backgroundImage.setAndroid1280(CursorUtils.getString(cursor, "background_image_android_1280"));
			backgroundImage.setAndroid1920(CursorUtils.getString(cursor, "background_image_android_1920"));
			backgroundImage.setAndroid2560(CursorUtils.getString(cursor, "background_image_android_2560"));
			// The tablet image gets no position.
			backgroundImage.setPosition(CursorUtils.getString(cursor, "background_image_position"));

			tabletBackgroundImage = new Image();
			tabletBackgroundImage.setLarge(CursorUtils.getString(cursor, "tablet_background_image_large"));
			tabletBackgroundImage.setSmall(CursorUtils.getString(cursor, "tablet_background_image_small"));
			tabletBackgroundImage.setOriginal(CursorUtils.getString(cursor, "tablet_background_image_original"));
			tabletBackgroundImage.setAndroid320(CursorUtils.getString(cursor, "tablet_background_image_android_320"));
			tabletBackgroundImage.setAndroid480(CursorUtils.getString(cursor, "tablet_background_image_android_480"));
			tabletBackgroundImage.setAndroid800(CursorUtils.getString(cursor, "tablet_background_image_android_800"));
			tabletBackgroundImage.setAndroid1280(CursorUtils.getString(cursor, "tablet_background_image_android_1280"));
			tabletBackgroundImage.setAndroid1920(CursorUtils.getString(cursor, "tablet_background_image_android_1920"));
			tabletBackgroundImage.setAndroid2560(CursorUtils.getString(cursor, "tablet_background_image_android_2560"));
			
			logo = new Image();
			logo.setLarge(CursorUtils.getString(cursor, "logo_image_large"));
			logo.setSmall(CursorUtils.getString(cursor, "logo_image_small"));
			logo.setOriginal(CursorUtils.getString(cursor, "logo_image_original"));
			logo.setAndroid320(CursorUtils.getString(cursor, "logo_image_android_320"));
			logo.setAndroid480(CursorUtils.getString(cursor, "logo_image_android_480"));
			logo.setAndroid800(CursorUtils.getString(cursor, "logo_image_android_800"));
			logo.setAndroid1280(CursorUtils.getString(cursor, "logo_image_android_1280"));
			logo.setAndroid1920(CursorUtils.getString(cursor, "logo_image_android_1920"));
			logo.setAndroid2560(CursorUtils.getString(cursor, "logo_image_android_2560"));
						
			photo = new Image();
			photo.setLarge(CursorUtils.getString(cursor, "photo_image_large"));
			photo.setSmall(CursorUtils.getString(cursor, "photo_image_small"));
			photo.setOriginal(CursorUtils.getString(cursor, "photo_image_original"));
			photo.setAndroid320(CursorUtils.getString(cursor, "photo_image_android_320"));
			photo.setAndroid480(CursorUtils.getString(cursor, "photo_image_android_480"));
			photo.setAndroid800(CursorUtils.getString(cursor, "photo_image_android_800"));
			photo.setAndroid1280(CursorUtils.getString(cursor, "photo_image_android_1280"));
			photo.setAndroid1920(CursorUtils.getString(cursor, "photo_image_android_1920"));
			photo.setAndroid2560(CursorUtils.getString(cursor, "photo_image_android_2560"));
			
			horizontalAlign = CursorUtils.getInt(cursor, "horizontal_align");
			verticalAlign = CursorUtils.getInt(cursor, "vertical_align");
			timezone = CursorUtils.getString(cursor, "timezone");
			
			// Only a value of 1 changes the flag; any other value leaves it as it was, including
			// true from an earlier call.
			int banners = CursorUtils.getInt(cursor, "banners");
			if (banners == 1) {
				freeBanner = true;
			}
			
			mobileTheme = CursorUtils.getString(cursor, "mobile_theme");
		}
	}
	
	public Image getBackgroundImage(Context context)
	{
		Image image;
		
		// tabletBackgroundImage is null only before setCursor has read a row; backgroundImage is
		// then null too, so the result is null.
		if (tabletBackgroundImage == null) {
			image = backgroundImage;
		} else {
			// With the isLand resource true the tablet image is used, otherwise the normal one.
			boolean isLand = context.getResources().getBoolean(R.bool.isLand); 
			image = isLand ? tabletBackgroundImage : backgroundImage;
		}
		
		return image;
	}
	
	public Image getLogo()
	{
		return logo;
	}
	
	public Image getPhoto()
	{
		return photo;
	}
	
	public int getVerticalAlign() 
	{
		return verticalAlign;
	}

	public int getHorizontalAlign() 
	{
		return horizontalAlign;
	}
	
	public int getCurrentTheme() {
		// Before any setCursor call the color string is null, so this yields the light theme and
		// leaves the default colors untouched.
		if (mCurrentTheme == 0) {
			detectCurrentTheme();
		}
		
		return mCurrentTheme;
	}
	
	private void detectCurrentTheme() {
		int themeResourceID = R.style.AppTheme_Light_TranslucentActionBar;
		
		if (backgroundColorStr != null) {
			// parseColor needs the leading '#', so a stored value such as ffcc00 becomes #ffcc00;
			// a string it can't parse makes it throw IllegalArgumentException, which neither
			// setCursor nor getCurrentTheme catches.
			int color = Color.parseColor("#" + backgroundColorStr);
			float luminance = ColorUtils.luminance(color);
			
			// A luminance of, say, 0.9 selects the light theme with a darker secondary color; 0.8
			// or below selects the dark theme with a lighter one.
			mIsLight = luminance > 0.8;

			int secondaryColor;
			
			if (mIsLight) {
				themeResourceID = R.style.AppTheme_Light_TranslucentActionBar;
				secondaryColor = ColorUtils.darker(color);
			} else {
				themeResourceID = R.style.AppTheme_TranslucentActionBar;
				secondaryColor = ColorUtils.lighter(color);
			}
			
			mBackgroundColor = color;
			mSecondaryBackgroundColor = secondaryColor;
		}
		
		mCurrentTheme = themeResourceID;
	}

	public boolean isLight() {
		return mIsLight;
	}

	public String getPaypalClientId() {
		return paypalClientId;
	}

	public void setPaypalClientId(String paypalClientId) {
		this.paypalClientId = paypalClientId;
	}

	public String getTimezone()
	{
		return timezone;
	}
	
	public String getMobileTheme() {
		return mobileTheme;
	}

	public boolean isFreeBanner() {
		return freeBanner;
	}
}
