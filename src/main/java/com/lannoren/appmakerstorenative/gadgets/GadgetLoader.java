/*
 * Keeps two switch tables keyed by the gadget key string. getFragmentNameByKey gives the canonical
 * class name of the screen to instantiate and throws for keys it does not know.
 * getItemTypeByGadgetKey gives the class a gadget's items are parsed into and returns null for
 * unknown keys. The tables differ: about_us has an item type but no screen, so its items parse
 * while opening it throws. A gadget that should both open and have its items parsed needs a case
 * in both switches.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingMainFragment;
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrMainFragment;
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorMainFragment;
import com.lannoren.appmakerstorenative.gadgets.goods.GoodsMainFragment;
import com.lannoren.appmakerstorenative.gadgets.gotoweb.GotowebMainFragment;
import com.lannoren.appmakerstorenative.gadgets.information.InformationMainFragment;
import com.lannoren.appmakerstorenative.gadgets.links.LinksMainFragment;
import com.lannoren.appmakerstorenative.gadgets.news.NewsMainFragment;
import com.lannoren.appmakerstorenative.gadgets.photo.PhotoContentFragment;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiMainFragment;
import com.lannoren.appmakerstorenative.gadgets.qrcode.QrcodeMainFragment;
import com.lannoren.appmakerstorenative.gadgets.stamp.StampMainFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment;
import com.lannoren.appmakerstorenative.gadgets.radio.RadioMainFragment;

import java.lang.reflect.Type;

/**
 * Maps a gadget key (the "key" of the gadget JSON, also the prefix of its item table) to the
 * fragment that opens the gadget and to the class its "items" are parsed into.
 */
public class GadgetLoader {

	/**
	 * Throws Fragment.InstantiationException for a key that has no screen.
	 */
	public static String getFragmentNameByKey(String gadgetKey) {
		// A null key throws NullPointerException from the string switch before the default case is
		// reached.
		switch (gadgetKey) {
			case "booking":
				return BookingMainFragment.class.getCanonicalName();
			case "flickr":
				return FlickrMainFragment.class.getCanonicalName();
			case "form_editor":
				return FormEditorMainFragment.class.getCanonicalName();
			case "goods":
				return GoodsMainFragment.class.getCanonicalName();
			case "gotoweb":
				return GotowebMainFragment.class.getCanonicalName();
			case "information":
				return InformationMainFragment.class.getCanonicalName();
			case "links":
				return LinksMainFragment.class.getCanonicalName();
			case "news":
				return NewsMainFragment.class.getCanonicalName();
			case "photo":
				// Unlike the other keys, which each open a MainFragment, the photo key opens its
				// content fragment directly.
				return PhotoContentFragment.class.getCanonicalName();
			case "poi":
				return PoiMainFragment.class.getCanonicalName();
			case "qr_code":
				return QrcodeMainFragment.class.getCanonicalName();
			case "stamp":
				return StampMainFragment.class.getCanonicalName();
			case "take_away":
				return TakeAwayMainFragment.class.getCanonicalName();
			case "radio":
				return RadioMainFragment.class.getCanonicalName();
			default:
				// Unchecked, so callers need no catch; the cause is null because no other
				// exception led here.
				throw new Fragment.InstantiationException("No screen for the gadget key " + gadgetKey, null);
		}
	}

	/**
	 * Null when the gadget has no items.
	 */
	public static Type getItemTypeByGadgetKey(String gadgetKey) {
		// The result is a Class, which is a Type; a null key throws here as it does in the switch
		// above.
		switch (gadgetKey) {
			// about_us appears only in this table: its items are parsed, but getFragmentNameByKey
			// throws for it.
			case "about_us":
				return DataStore.AboutUsGadgetItem.class;
			case "booking":
				return DataStore.BookingGadgetItem.class;
			case "flickr":
				return DataStore.FlickrGadgetItem.class;
			case "form_editor":
				return DataStore.FormEditorGadgetItem.class;
			case "goods":
				return DataStore.GoodsGadgetItem.class;
			case "gotoweb":
				return DataStore.GotowebGadgetItem.class;
			case "information":
				return DataStore.InformationGadgetItem.class;
			case "links":
				return DataStore.LinksGadgetItem.class;
			case "news":
				return DataStore.NewsGadgetItem.class;
			case "photo":
				return DataStore.PhotoGadgetItem.class;
			case "poi":
				return DataStore.PoiGadgetItem.class;
			case "qr_code":
				return DataStore.QrCodeGadgetItem.class;
			case "radio":
				return DataStore.RadioGadgetItem.class;
			case "stamp":
				return DataStore.StampGadgetItem.class;
			case "take_away":
				return DataStore.TakeAwayGadgetItem.class;
			default:
				// A key missing from this table also lands here, even one that has a screen in the
				// table above.
				return null;
		}
	}
}
