/*
 * Shows the logged-in user's profile from the local content provider and offers buttons to edit it
 * or change the password. onCreateView starts a server refresh of the user with the stored token,
 * caches the views and starts two cursor loaders on this fragment. onCreateLoader maps each loader
 * id to a provider URI. onLoadFinished fills the fixed fields from the first "login_user" row and
 * rebuilds one row per custom field. Optional blocks (avatar, birth date, address, zip, city,
 * contact email, custom fields) are hidden when their value is empty.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.util.Date;

/**
 * Both loaders report to this one callback object, so onCreateLoader and onLoadFinished branch on
 * the loader id.
 */
public class LoginShowProfile extends BaseAppFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The two ids must differ, or the second initLoader call would reuse the first loader and its
	 * query.
	 */
	public static final int LOADER = 1;
	public static final int LOADER_CUSTOM_FIELDS = 2;
	/**
	 * Used both as the back-stack entry name for the edit screen and as the tag of the password
	 * dialog.
	 */
	public final static String LOGIN = "login";
	/**
	 * Cached in onCreateView so onLoadFinished can fill them directly; they are only valid while
	 * the view exists.
	 */
	private TextView textViewLogin, textViewEmail, textViewFirstName,
			textViewLastName, textViewPhone, textViewCountry, textViewGender;
	private LinearLayout linearLayoutCustomFields;
	/**
	 * Kept so onLoadFinished can look up the optional blocks, which are not cached.
	 */
	private View rootView;

	public static LoginShowProfile newInstance() {
		return new LoginShowProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_login_show_profile,
				container, false);

		// The refresh gets the saved token and the activity's spice manager. Nothing here uses its
		// result: the screen shows only what the loaders read from the provider.
		String token = DataStore.LoginUser.getToken();
		LoginUpdateUserInfo loginUpdateUserInfo = new LoginUpdateUserInfo(
				getActivity(), token, getSpiceManager());
		loginUpdateUserInfo.updateUserFromServer();

		textViewLogin = (TextView) rootView.findViewById(R.id.text_view_login);
		textViewEmail = (TextView) rootView.findViewById(R.id.text_view_email);
		textViewFirstName = (TextView) rootView
				.findViewById(R.id.text_view_first_name);
		textViewLastName = (TextView) rootView
				.findViewById(R.id.text_view_last_name);
		textViewPhone = (TextView) rootView.findViewById(R.id.text_view_phone);
		textViewCountry = (TextView) rootView
				.findViewById(R.id.text_view_country);
		textViewGender = (TextView) rootView.findViewById(R.id.text_view_gender);

		linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);

		Button buttonEditProfile = (Button) rootView
				.findViewById(R.id.button_edit);
		Button buttonChangePassword = (Button) rootView
				.findViewById(R.id.button_change);

		// initLoader reuses an existing loader with the same id when the view is recreated, so the
		// last result is delivered again instead of querying anew.
		getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
		getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);

		buttonEditProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = Fragment.instantiate(getActivity(),
						LoginEditProfile.class.getCanonicalName());
				// Replaces the shared container and records the step under LOGIN, so Back returns
				// to this profile.
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.container, fragment)
						.addToBackStack(LOGIN).commit();
			}
		});

		buttonChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment fragment = (DialogFragment) DialogFragment
						.instantiate(getActivity(),
								LoginChangePassword.class.getCanonicalName());
				fragment.show(getFragmentManager(), LOGIN);
			}
		});

		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// An id other than the two constants yields a null loader.
		CursorLoader loader = null;
		switch (id) {
		case LOADER:
			loader = new CursorLoader(getActivity(),
					AppProvider.contentUri("login_user"), null,
					null, null, null);
			break;
		case LOADER_CUSTOM_FIELDS:
			loader = new CursorLoader(getActivity(),
					AppProvider.contentUri("custom_end_user_fields"), null,
					null, null, "field_id ASC");
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		switch (loader.getId()) {
		case LOADER:
			// An empty cursor leaves every field as it was.
			if (data.moveToFirst()) {
				textViewLogin.setText(data.getString(data
						.getColumnIndex("login")));
				textViewEmail.setText(data.getString(data
						.getColumnIndex("email")));
				textViewFirstName.setText(data.getString(data
						.getColumnIndex("name")));
				textViewLastName.setText(data.getString(data
						.getColumnIndex("last_name")));
				textViewPhone.setText(data.getString(data
						.getColumnIndex("phone")));
				textViewCountry.setText(data.getString(data
						.getColumnIndex("country")));

				// The flag is read as a string. Null leaves the gender text unchanged, "0" shows
				// male, "1" shows female, and any other number sets nothing.
				final String female = data.getString(data
						.getColumnIndex("female"));
				if (female != null) {
					switch (Integer.parseInt(female)) {
					case 0:
						textViewGender.setText(getString(R.string.male));
						break;
					case 1:
						textViewGender.setText(getString(R.string.female));
						break;
					}
				}

				// Visibility is set on both branches because the same views are reused when the
				// loader delivers again, and a block shown earlier must hide once its value is
				// cleared.
				String avatarUrl = CursorUtils.getString(data,
						"avatar_original");

				LinearLayout linearLayoutAvatarBlock = (LinearLayout) rootView
						.findViewById(R.id.show_profile_avatar_block);

				if (!TextUtils.isEmpty(avatarUrl)) {
					linearLayoutAvatarBlock.setVisibility(View.VISIBLE);

					ImageView imageViewAvatar = (ImageView) rootView.findViewById(R.id.show_profile_avatar_image);

					Glider.showDontTransform(getActivity(), avatarUrl,
							imageViewAvatar);

				} else {
					linearLayoutAvatarBlock.setVisibility(View.GONE);
				}

				// Read as epoch milliseconds for Date. A value of 0, which a NULL column also
				// yields through getLong, hides the block; for example 86400000 formats as the day
				// after the epoch.
				final long birthdate = data.getLong(data
						.getColumnIndex("birth"));

				LinearLayout linearLayoutBirthdate = (LinearLayout) rootView
						.findViewById(R.id.linear_layout_birthdate);

				if (birthdate > 0) {
					linearLayoutBirthdate.setVisibility(View.VISIBLE);

					TextView textViewBirthdate = (TextView) rootView
							.findViewById(R.id.text_view_birthdate);
					textViewBirthdate.setText(DataStore.LoginUser.DATE_FORMAT.format(new Date(birthdate)));
				} else {
					linearLayoutBirthdate.setVisibility(View.GONE);
				}

				// TextUtils.isEmpty treats null and "" alike, so a missing or blank address hides
				// its block; zip, city and contact email below follow the same rule.
				final String address = data.getString(data
						.getColumnIndex("address"));

				LinearLayout linearLayoutAddress = (LinearLayout) rootView
						.findViewById(R.id.linear_layout_address);

				if (!TextUtils.isEmpty(address)) {
					linearLayoutAddress.setVisibility(View.VISIBLE);

					TextView textViewAddress = (TextView) rootView
							.findViewById(R.id.text_view_address);
					textViewAddress.setText(address);
				} else {
					linearLayoutAddress.setVisibility(View.GONE);
				}

				final String zip = data.getString(data
						.getColumnIndex("zip"));

				LinearLayout linearLayoutZip = (LinearLayout) rootView
						.findViewById(R.id.linear_layout_zip);

				if (!TextUtils.isEmpty(zip)) {
					linearLayoutZip.setVisibility(View.VISIBLE);

					TextView textViewZip = (TextView) rootView
							.findViewById(R.id.text_view_zip);
					textViewZip.setText(zip);
				} else {
					linearLayoutZip.setVisibility(View.GONE);
				}

				final String city = data.getString(data
						.getColumnIndex("city"));

				LinearLayout linearLayoutCity = (LinearLayout) rootView
						.findViewById(R.id.linear_layout_city);

				if (!TextUtils.isEmpty(city)) {
					linearLayoutCity.setVisibility(View.VISIBLE);

					TextView textViewCity = (TextView) rootView
							.findViewById(R.id.text_view_city);
					textViewCity.setText(city);
				} else {
					linearLayoutCity.setVisibility(View.GONE);
				}

				final String contactEmail = data.getString(data
						.getColumnIndex("contact_email"));

				LinearLayout linearLayoutContactEmail = (LinearLayout) rootView
						.findViewById(R.id.linear_layout_contact_email);

				if (!TextUtils.isEmpty(contactEmail)) {
					linearLayoutContactEmail.setVisibility(View.VISIBLE);

					TextView textViewContactEmail = (TextView) rootView
							.findViewById(R.id.text_view_contact_email);
					textViewContactEmail.setText(contactEmail);
				} else {
					linearLayoutContactEmail.setVisibility(View.GONE);
				}

			}
			break;
		case LOADER_CUSTOM_FIELDS:

			// Only a non-empty result shows the container.
			if (data.moveToFirst()) {

				linearLayoutCustomFields.setVisibility(View.VISIBLE);
				// Clearing first keeps rows from piling up when the loader delivers again after
				// the table changes.
				linearLayoutCustomFields.removeAllViews();

				do {
					// Inflated with no parent, so the row's own layout_ attributes are ignored and
					// addView applies the container's defaults.
					LinearLayout linearLayoutCustomField = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.fragment_login_show_profile_custom_field,
									null);

					final String title = CursorUtils.getString(data,
							"title");
					// A null title or value leaves that text view with its layout default.
					if (title != null) {
						((TextView) linearLayoutCustomField
								.findViewById(R.id.text_view_custom_field_title))
								.setText(title + ":");
					}

					final String value = CursorUtils.getString(data,
							"value");
					if (value != null) {
						((TextView) linearLayoutCustomField
								.findViewById(R.id.text_view_custom_field))
								.setText(value);
					}

					linearLayoutCustomFields.addView(linearLayoutCustomField);

				} while (data.moveToNext());

			} else {

				// No custom fields hides the whole section, including any rows added by an earlier
				// delivery.
				linearLayoutCustomFields.setVisibility(View.GONE);

			}

			break;
		}
	}

	/**
	 * Nothing to release: the views keep their last values and no cursor is stored.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
