/*
 * Shows an end-user sign-up form, checks its fields, and posts them as a multipart request to a
 * sign-up endpoint; on success it stores the returned token and opens the next fragment. The
 * factory arguments carry the next fragment's class name, that fragment's arguments and an
 * optional list of obligatory fields. onCreate reads the list, and
 * prepareValidationFormAndValidate uses it to hide optional inputs and choose which ones are sent.
 * Three cursor loaders fill the country spinner, add one required text field per custom field, and
 * show a privacy-policy checkbox when policy text exists. Submitting runs validateAndSend, which
 * starts LoginSignUpAsyncTask and saves custom field values locally; the task's onPostExecute
 * reports the HTTP status back on the form.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The fragment is its own loader callback and click listener, so a single onCreateLoader,
 * onLoadFinished and onClick each switch on the loader id or view id to pick their work.
 */
public class LoginSignUpFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Name passed to the host's StateFragment.setFragment when the form is shown inside
     * MainActivity.
     */
    public static final String REGISTRATION = "registration";
    /**
     * Key for the obligatory field list; onCreate looks for it in the top-level arguments and in
     * the nested "bundle" argument.
     */
    public static final String ARG_OBLIGATORY_FIELDS = "obligatory_fields";
    /**
     * Loader ids; they must stay distinct because onCreateLoader and onLoadFinished tell the three
     * loaders apart only by id.
     */
    public static final int LOADER_COUNTRY = 1;
    public static final int LOADER_CUSTOM_FIELDS = 2;
    public static final int LOADER_APP_STATUS = 3;
    /**
     * Holds the validators for the fixed fields; customFieldsValidator starts with no fields and
     * is replaced each time the custom fields load.
     */
    private MaterialEditTextMassValidator validator;
    private MaterialEditTextMassValidator customFieldsValidator;
    private LinearLayout linearLayoutCustomFields;
    private RadioGroup radioGroupGender;
    private MaterialEditText editTextLogin;
    private MaterialEditText editTextPassword;
    private MaterialEditText editTextEmail;
    private MaterialEditText editTextFirstName;
    private MaterialEditText editTextLastName;
    private MaterialEditText editTextPhone;
    private MaterialEditText editTextContactEmail;
    private MaterialEditText editTextZipCode;
    private MaterialEditText editTextAddress;
    private MaterialEditText editTextCity;
    private CustomDatePicker datePickerBirthdate;
    private Spinner spinnerCountry;
    /**
     * Built from the country cursor in the same order the spinner adapter receives it, so a
     * spinner position indexes this list directly; null until the first country load.
     */
    private ArrayList<DataStore.CountryResponse> countriesList = null;
    private Button buttonSubmit;
    private Button mButtonAvatar;
    private ImageView mImageViewAvatar;
    private ProgressBar progressBar;
    private ChooseImageHelper chooseImageHelper;
    /**
     * Keyed by field_id; a TreeMap so the custom fields are posted and saved in ascending id
     * order. It is null when the custom-field cursor has no rows.
     */
    private TreeMap<Long, EditText> sortedMapCustomFields;
    private ArrayList<String> mObligatoryFields;
    /**
     * The fragment's own arguments, read again after a successful sign-up to find the fragment to
     * open next.
     */
    private Bundle bundle;
    /**
     * File path of the picked avatar, or null; it decides whether an avatar part is uploaded and
     * which title the avatar button shows.
     */
    private String imageAvatarPath;
    /**
     * Which optional fields go into the request. All start true for the full form; the reduced
     * form clears them and sets back only the listed ones.
     */
    private boolean sendBirth = true, sendZip = true, sendCity = true, sendAddress = true;
    private LinearLayout linearLayoutBirth;
    private LinearLayout linearLayoutGender;
    private TextView textViewPolicy;
    private CheckBox checkBoxPolicy;
    /**
     * True once non-empty policy text has loaded; submit then requires the policy checkbox to be
     * ticked.
     */
    private boolean privacy;
    private LinearLayout linearLayoutPolicy;
    /**
     * When set, setColorEditText paints every edit text with colorEditText, including custom
     * fields added later by the loader.
     */
    private boolean whiteEditText;
    private int colorEditText;
    // set when a list of obligatory fields was passed in; hides the optional fields
    private boolean reducedForm = false;

    /**
     * Opens the full form, with no obligatory list.
     */
    public static LoginSignUpFragment newInstance(String fragment, Bundle bundle) {
        return newInstance(fragment, bundle, null);
    }

    /**
     * Stores the next fragment's arguments under "bundle" and its class name under "fragment";
     * with a non-null obligatory list the form opens in its reduced layout.
     */
    public static LoginSignUpFragment newInstance(String fragment, Bundle bundle, ArrayList<String> obligatoryFields) {
        Bundle args = new Bundle();
        args.putBundle("bundle", bundle);
        args.putString("fragment", fragment);
        if (obligatoryFields != null) {
            args.putStringArrayList(ARG_OBLIGATORY_FIELDS, obligatoryFields);
        }

        LoginSignUpFragment fragmentRef = new LoginSignUpFragment();
        fragmentRef.setArguments(args);
        return fragmentRef;
    }

    /**
     * Reads the obligatory list before the view is built, because prepareValidationFormAndValidate
     * in onCreateView decides the layout from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        if (args != null) {
            mObligatoryFields = args.getStringArrayList(ARG_OBLIGATORY_FIELDS);
            final Bundle bundle = args.getBundle("bundle");
            if (bundle != null && mObligatoryFields == null) {
                try {
                    // The obligatory list is the one the factory stored in the top-level arguments,
                    // else the one in the nested "bundle" argument. It stays null when neither has
                    // it, which leaves the full form in place.
                    mObligatoryFields = bundle.getStringArrayList(ARG_OBLIGATORY_FIELDS);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        // Created here so it exists before the avatar button can be pressed; onActivityResult
        // hands picker results back to it.
        chooseImageHelper = new ChooseImageHelper(this);
    }

    /**
     * Inflates the form, wires its views, starts the country and custom-field loaders and sets up
     * validation and colors.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        LayoutInflater localInflater;

        boolean thisMainActivity = false;

        // The exact class is compared, so only MainActivity itself takes this branch. It gets the
        // app background color and an action-bar-high header, and it must implement StateFragment
        // or the cast throws ClassCastException.
        if (getActivity().getClass() == MainActivity.class) {
            localInflater = inflater;
            rootView = localInflater.inflate(R.layout.fragment_login_sign_up, container, false);
            rootView.setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());
            setHeaderHeight(rootView);
            ((StateFragment) getActivity()).setFragment(REGISTRATION);
            thisMainActivity = true;
        } else {
            // Any other host inflates through a light-themed context, so the form keeps the light
            // styling whatever the activity theme is.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Light);
            localInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = localInflater.inflate(R.layout.fragment_login_sign_up, container, false);
        }

        bundle = getArguments();

        linearLayoutPolicy = (LinearLayout) rootView.findViewById(R.id.text_view_privacy_policy_layout);
        textViewPolicy = (TextView) rootView.findViewById(R.id.text_view_privacy_policy_text);
        checkBoxPolicy = (CheckBox) rootView.findViewById(R.id.text_view_privacy_policy_check_box);
        editTextLogin = (MaterialEditText) rootView.findViewById(R.id.edit_text_login);
        editTextPassword = (MaterialEditText) rootView.findViewById(R.id.edit_text_password);
        editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);
        editTextFirstName = (MaterialEditText) rootView.findViewById(R.id.edit_text_first_name);
        editTextLastName = (MaterialEditText) rootView.findViewById(R.id.edit_text_last_name);
        mButtonAvatar = (Button) rootView.findViewById(R.id.button_edit_text_add_avatar);
        mImageViewAvatar = (ImageView) rootView.findViewById(R.id.image_view_avatar_edit_text);
        editTextPhone = (MaterialEditText) rootView.findViewById(R.id.edit_text_phone);
        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);
        editTextCity = (MaterialEditText) rootView.findViewById(R.id.edit_text_city);
        editTextZipCode = (MaterialEditText) rootView.findViewById(R.id.edit_text_zip_code);
        editTextAddress = (MaterialEditText) rootView.findViewById(R.id.edit_text_address);
        datePickerBirthdate = (CustomDatePicker) rootView.findViewById(R.id.date_picker_birthdate);
        radioGroupGender = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);
        editTextContactEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_contact_email);
        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Hidden until a sign-up request is started.
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        linearLayoutBirth = (LinearLayout) rootView.findViewById(R.id.linear_layout_birthdate);
        linearLayoutGender = (LinearLayout) rootView.findViewById(R.id.linear_layout_gender);
        linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);

        // Loaders are started only after the views they fill have been found. The spinner's items
        // come from the LOADER_COUNTRY cursor, while the countries network request runs through
        // the spice manager alongside it.
        getLoaderManager().initLoader(LOADER_COUNTRY, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);
        CountriesListRequest countriesListRequest = new CountriesListRequest(getActivity());
        getSpiceManager().execute(countriesListRequest, countriesListRequestListener);

        // Caps the birthdate at the current moment, so a future date can't be picked.
        datePickerBirthdate.setMaxDate((new Date()).getTime());
        buttonCancel.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        mButtonAvatar.setOnClickListener(this);
        // A long press asks for confirmation before removing the avatar; returning false leaves
        // the long click unconsumed.
        mImageViewAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.remove_avatar))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With the path cleared, no avatar part is sent and the button
                                // title goes back to the "add" text.
                                imageAvatarPath = null;
                                mImageViewAvatar.setImageDrawable(null);
                                changeButtonAvatarTitle();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return false;
            }
        });

        // Must run after the views are found, because it registers and may hide those views.
        prepareValidationFormAndValidate();

        // White text is used only inside MainActivity with a dark theme; the flag is set before
        // any setColorEditText call reads it.
        if (thisMainActivity && !AppContentSettings.getInstance().isLight()) {
            whiteEditText = true;
            colorEditText = getResources().getColor(R.color.white);
        }

        setColorEditText(editTextLogin);
        setColorEditText(editTextPassword);
        setColorEditText(editTextEmail);
        setColorEditText(editTextFirstName);
        setColorEditText(editTextLastName);
        setColorEditText(editTextPhone);
        setColorEditText(editTextZipCode);
        setColorEditText(editTextCity);
        setColorEditText(editTextAddress);
        setColorEditText(editTextContactEmail);

        return rootView;
    }

    /**
     * The app-status loader fills the policy views, which exist only once the view has been
     * created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels and uses it as the header's minimum
     * height; getDimensionPixelSize falls back to -1 when the attribute can't be read.
     */
    private void setHeaderHeight(View rootView) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        int[] attribute = new int[]{android.R.attr.actionBarSize};
        TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.resourceId, attribute);
        int height = typedArray.getDimensionPixelSize(0, -1);
        rootView.findViewById(R.id.header).setMinimumHeight(height);
        typedArray.recycle();
    }

    /**
     * Builds both validators and, when an obligatory list exists, switches to the reduced form. A
     * field can carry several validators; the login, for example, must be non-empty and pass the
     * letters check.
     */
    private void prepareValidationFormAndValidate() {
        validator = new MaterialEditTextMassValidator();
        customFieldsValidator = new MaterialEditTextMassValidator();

        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        MaterialEditTextMassValidator.EmailValidator emailValidator = new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));
        MaterialEditTextMassValidator.LengthValidator lengthValidator = new MaterialEditTextMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, LoginChangePassword.MIN_PASSWORD_LENGTH), LoginChangePassword.MIN_PASSWORD_LENGTH);
        MaterialEditTextMassValidator.EmptyOrIsEmailValidator emptyOrIsEmailValidator = new MaterialEditTextMassValidator.EmptyOrIsEmailValidator(getString(R.string.formvalidations_not_email));
        MaterialEditTextMassValidator.LoginLettersValidator loginLettersValidator = new MaterialEditTextMassValidator.LoginLettersValidator(getString(R.string.formvalidations_login));

        validator.add(editTextLogin, emptyValidator);
        validator.add(editTextLogin, loginLettersValidator);
        validator.add(editTextPassword, emptyValidator);
        validator.add(editTextPassword, lengthValidator);
        validator.add(editTextEmail, emptyValidator);
        validator.add(editTextEmail, emailValidator);
        validator.add(editTextFirstName, emptyValidator);
        validator.add(editTextLastName, emptyValidator);
        validator.add(editTextPhone, emptyValidator);

        // The contact email is optional: it passes when empty and must be an email address
        // otherwise.
        validator.add(editTextContactEmail, emptyOrIsEmailValidator);

        // Example: the list ["city", "birth"] shows and requires the city, shows and sends the
        // birthdate, hides and drops the zip and address, and hides the gender. Login, password,
        // email, names and phone stay required in both layouts.
        if (mObligatoryFields != null) {
            reducedForm = true;
            sendBirth = false;
            sendZip = false;
            sendCity = false;
            sendAddress = false;

            linearLayoutBirth.setVisibility(LinearLayout.GONE);
            editTextZipCode.setVisibility(MaterialEditText.GONE);
            editTextCity.setVisibility(MaterialEditText.GONE);
            editTextAddress.setVisibility(MaterialEditText.GONE);
            linearLayoutGender.setVisibility(LinearLayout.GONE);

            // Names outside the five cases are ignored, and a repeated name adds the same
            // validator again.
            for (String field : mObligatoryFields) {
                switch (field) {
                    case "city":
                        sendCity = true;
                        editTextCity.setVisibility(MaterialEditText.VISIBLE);
                        validator.add(editTextCity, emptyValidator);
                        break;
                    case "zip":
                        sendZip = true;
                        editTextZipCode.setVisibility(MaterialEditText.VISIBLE);
                        validator.add(editTextZipCode, emptyValidator);
                        break;
                    case "address":
                        sendAddress = true;
                        editTextAddress.setVisibility(MaterialEditText.VISIBLE);
                        validator.add(editTextAddress, emptyValidator);
                        break;
                    // "country" adds no validator. It only flags the spinner's selected view, if it
                    // has one, when nothing is selected at the moment the form is prepared.
                    case "country":
                        if (spinnerCountry.getSelectedItemPosition() == Spinner.INVALID_POSITION && spinnerCountry.getSelectedView() != null) {
                            TextView errorText = (TextView) spinnerCountry.getSelectedView();
                            errorText.setError("Nothing selected");

                        }
                        break;
                    // The birthdate is shown and sent but gets no validator, because the date
                    // picker always holds a date.
                    case "birth":
                        sendBirth = true;
                        linearLayoutBirth.setVisibility(LinearLayout.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Shows the shared "please fix errors" message; validateAndSend uses it when validation fails.
     */
    public static void pleaseFixErrors(Activity activity) {
        Toaster.showError(activity, R.string.please_fix_errors_and_try_again);
    }

    /**
     * Only year, month and day are set on a calendar made from the current time, so the result
     * keeps the current time of day in the default time zone. Two calls on the same picked day
     * therefore give different millisecond values. DatePicker months are zero-based like
     * Calendar.MONTH, so no shift is needed.
     */
    public static long datePickerToDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    /**
     * Maps each loader id to a provider query; custom fields come back sorted by field_id, and an
     * unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_COUNTRY:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("countries_list"), null, null, null, null);
                break;
            case LOADER_CUSTOM_FIELDS:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("custom_end_user_fields"),
                        new String[]{"field_id", "title"}, null, null, "field_id ASC");
                break;
            case LOADER_APP_STATUS:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("app_status"),
                        new String[]{"privacy_policy_text"}, null, null, null);
                break;
        }
        return loader;
    }

    /**
     * Applies each loader's cursor to the form, choosing the work by loader id.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_COUNTRY:
                // A fresh list and adapter on every load. An empty cursor gives an empty spinner
                // with nothing selected, which stops submission in validateAndSend.
                countriesList = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once and reused for every row.
                    final int idPosition = cursor.getColumnIndex("_id");
                    final int namePosition = cursor.getColumnIndex("name");
                    final int phoneCodePosition = cursor.getColumnIndex("phone_code");

                    do {
                        final DataStore.CountryResponse countryResponse = new DataStore.CountryResponse(
                                cursor.getInt(idPosition),
                                cursor.getString(namePosition),
                                cursor.getString(phoneCodePosition));
                        countriesList.add(countryResponse);

                    } while (cursor.moveToNext());
                }

                LoginCountriesSpinnerAdapter loginCountriesSpinnerAdapter = new LoginCountriesSpinnerAdapter(getActivity(), countriesList);
                spinnerCountry.setAdapter(loginCountriesSpinnerAdapter);

                break;

            // On each load the old views are removed and the validator is rebuilt, so a reload
            // neither duplicates fields nor keeps validators for removed ones. Each title gets the
            // "obligatory" suffix and an empty-field validator.
            case LOADER_CUSTOM_FIELDS:
                if (cursor.moveToFirst()) {
                    linearLayoutCustomFields.setVisibility(LinearLayout.VISIBLE);
                    linearLayoutCustomFields.removeAllViews();
                    sortedMapCustomFields = new TreeMap<>();

                    MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
                    customFieldsValidator = new MaterialEditTextMassValidator();
                    do {
                        final MaterialEditText editText = (MaterialEditText) View.inflate(getActivity(), R.layout.fragment_login_sign_up_edit_custom_field, null);
                        final String title = CursorUtils.getString(cursor, "title") + " (" + getString(R.string.obligatory) + ")";
                        editText.setHint(title);
                        editText.setFloatingLabelText(title);
                        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL);

                        setColorEditText(editText);

                        // A repeated field_id keeps only the last edit text in the map, though
                        // every row still adds its own view and validator.
                        sortedMapCustomFields.put(CursorUtils.getLong(cursor, "field_id"), editText);
                        customFieldsValidator.add(editText, emptyValidator);

                        linearLayoutCustomFields.addView(editText);
                    } while (cursor.moveToNext());
                } else {
                    // With no rows, no custom fields are posted or saved, and the empty container
                    // is hidden.
                    sortedMapCustomFields = null;
                    linearLayoutCustomFields.setVisibility(LinearLayout.GONE);
                }
                break;

            // An empty cursor changes nothing, so privacy keeps its earlier value, which starts as
            // false.
            case LOADER_APP_STATUS:
                if (cursor.moveToFirst()) {
                    String privacyStr = CursorUtils.getString(cursor, "privacy_policy_text");

                    if (!TextUtils.isEmpty(privacyStr)) {
                        privacy = true;
                        linearLayoutPolicy.setVisibility(LinearLayout.VISIBLE);
                        textViewPolicy.setText(privacyStr);
                    } else {
                        privacy = false;
                        linearLayoutPolicy.setVisibility(LinearLayout.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing unless onCreateView chose white text.
     */
    private void setColorEditText(MaterialEditText editText) {
        if (whiteEditText) {
            editText.setBaseColor(colorEditText);
            editText.setTextColor(colorEditText);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Not implemented
    }

    /**
     * Cancel goes back, the avatar button opens the image picker, and submit checks the privacy
     * policy before sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.button_edit_text_add_avatar:
                if (chooseImageHelper != null)
                    chooseImageHelper.selectImage();
                break;
            case R.id.button_submit:
                // The checkbox is required only when a policy was loaded.
                if (privacy) {
                    if (checkBoxPolicy.isChecked()) {
                        validateAndSend();
                    } else {
                        Toaster.showError(getActivity(), R.string.privacy_policy_is_not_accepted);
                    }
                } else {
                    validateAndSend();
                }
                break;
        }
    }

    /**
     * Sends only when every field validates and a country is selected; otherwise it shows the
     * fix-errors message.
     */
    private void validateAndSend() {
        // Both validators use the non-short-circuit & so each one runs and marks its own fields in
        // error, even when the other has already failed.
        // A country must be chosen: none can be while the countries are not loaded (offline).
        if (validator.validate() & customFieldsValidator.validate() && spinnerCountry.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
            // Safe to index because the spinner adapter was built from countriesList in the same
            // order.
            final DataStore.CountryResponse countryResponse = countriesList.get(spinnerCountry.getSelectedItemPosition());

            // Browser-compatible multipart mode; every text part is UTF-8 text/plain under a
            // bracketed end_user[...] name.
            final MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            final ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));

            multipartEntityBuilder.addTextBody("end_user[login]", editTextLogin.getText().toString(), contentType);
            multipartEntityBuilder.addTextBody("end_user[email]", editTextEmail.getText().toString(), contentType);
            multipartEntityBuilder.addTextBody("end_user[password]", editTextPassword.getText().toString(), contentType);
            multipartEntityBuilder.addTextBody("end_user[first_name]", editTextFirstName.getText().toString(), contentType);
            multipartEntityBuilder.addTextBody("end_user[last_name]", editTextLastName.getText().toString(), contentType);
            multipartEntityBuilder.addTextBody("end_user[phone]", editTextPhone.getText().toString(), contentType);
            // The country is sent by its id, not its name.
            multipartEntityBuilder.addTextBody("end_user[country_id]", String.valueOf(countryResponse.getId()), contentType);

            if (sendCity)
                multipartEntityBuilder.addTextBody("end_user[city]", editTextCity.getText().toString(), contentType);
            if (sendZip)
                multipartEntityBuilder.addTextBody("end_user[zip]", editTextZipCode.getText().toString(), contentType);
            if (sendAddress)
                multipartEntityBuilder.addTextBody("end_user[address]", editTextAddress.getText().toString(), contentType);

            // The birthdate goes as the millisecond value from datePickerToDate.
            if (sendBirth)
                multipartEntityBuilder.addTextBody("end_user[birthdate]", String.valueOf(datePickerToDate(datePickerBirthdate)), contentType);

            // Gender and contact email exist only in the full form. With no gender chosen, no
            // end_user[female] part is added, and an empty contact email is left out.
            if (!reducedForm) {
                switch (radioGroupGender.getCheckedRadioButtonId()) {
                    case R.id.radio_button_male:
                        multipartEntityBuilder.addTextBody("end_user[female]", String.valueOf(false), contentType);
                        break;
                    case R.id.radio_button_female:
                        multipartEntityBuilder.addTextBody("end_user[female]", String.valueOf(true), contentType);
                        break;
                }

                final String emailContactStr = editTextContactEmail.getText().toString();
                if (!TextUtils.isEmpty(emailContactStr))
                    multipartEntityBuilder.addTextBody("end_user[contact_email]", emailContactStr, contentType);
            }

            // The avatar is uploaded as a binary part typed image/png, with its path as the file
            // name.
            if (imageAvatarPath != null)
                multipartEntityBuilder.addBinaryBody("end_user[avatar]", new File(imageAvatarPath), ContentType.create("image/png"), imageAvatarPath);

            // Each custom value is both posted under its field_id and queued as an update of the
            // local custom_end_user_fields row with that id, through the provider URI variant
            // named NoNotify.
            ArrayList<ContentProviderOperation> operations = null;
            if (sortedMapCustomFields != null) {
                operations = new ArrayList<>(sortedMapCustomFields.size());
                for (Map.Entry<Long, EditText> entry : sortedMapCustomFields.entrySet()) {
                    final String value = entry.getValue().getText().toString();
                    final Long fieldId = entry.getKey();

                    multipartEntityBuilder.addTextBody("end_user[custom_fields][" + fieldId + "]", value, contentType);

                    operations.add(ContentProviderOperation.newUpdate(AppProvider.contentUriNoNotify("custom_end_user_fields"))
                            .withValue("value", value)
                            .withSelection("field_id = ?", new String[]{String.valueOf(fieldId)})
                            .build());
                }
            }

            // When offline, nothing is sent or saved. Otherwise the task starts, the progress bar
            // shows and submit is disabled until error() turns it back on.
            if (CheckInternetConnection.isConnect(getActivity())) {
                LoginSignUpAsyncTask loginSignUpAsyncTask = new LoginSignUpAsyncTask(getActivity());
                loginSignUpAsyncTask.execute(multipartEntityBuilder);

                progressBar.setVisibility(ProgressBar.VISIBLE);
                buttonSubmit.setEnabled(false);

                if (operations != null) {
                    try {
                        // The batch runs on the calling thread right after the request starts, so
                        // local values are saved whatever the server answers; provider failures
                        // are swallowed and the request goes on.
                        getActivity().getContentResolver().applyBatch(AppProvider.AUTHORITY, operations);
                    } catch (RemoteException ignored) {
                        /* NOP */
                    } catch (OperationApplicationException ignored) {
                        /* NOP */
                    }
                }
            }
        } else {
            pleaseFixErrors(getActivity());
        }
    }

    /**
     * Receives the image picker result. The helper turns the request code and data into a file
     * path, which is shown in the avatar view when it is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The single & evaluates all three checks, but any false one still skips reading the picked
        // image.
        if (Activity.RESULT_OK == resultCode & chooseImageHelper != null & getActivity() != null) {
            imageAvatarPath = chooseImageHelper.onActivityResult(requestCode, data);
            if (imageAvatarPath != null) {
                Glider.show(getActivity(), new File(imageAvatarPath), mImageViewAvatar);
                mImageViewAvatar.setVisibility(View.VISIBLE);
                changeButtonAvatarTitle();
            }
        }
    }

    /**
     * The title says "add" while no avatar is chosen and "change" once one is.
     */
    private void changeButtonAvatarTitle() {
        mButtonAvatar.setText(imageAvatarPath == null ? getString(R.string.button_edit_text_add_avatar_title) : getString(R.string.button_edit_text_change_avatar_title));
    }

    // Rest API
    private RequestListener<DataStore.CountryResponse.CountryResponseList> countriesListRequestListener = new RequestListener<DataStore.CountryResponse.CountryResponseList>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Not implemented
        }

        @Override
        public void onRequestSuccess(DataStore.CountryResponse.CountryResponseList countryResponseList) {
            // Not implemented
        }
    };

    /**
     * Posts the built multipart body off the main thread and returns the HTTP status. As an inner
     * class it updates the fragment's progress bar and submit button in onPostExecute.
     */
    private class LoginSignUpAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, Integer> {

        /**
         * -1 marks a request that never got a status; 200 is success; 422 means the server
         * rejected the submitted data.
         */
        private static final int STATUS_CODE_RESPONSE_ERROR = -1;
        private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
        private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible on the main thread.
         */
        private LoginUserTokenResponse loginUserTokenResponse;
        /**
         * Used in doInBackground to read the API version and key strings for the URL.
         */
        private Context context;

        public LoginSignUpAsyncTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Integer doInBackground(MultipartEntityBuilder... multipartEntityBuilder) {
            int statusCode = STATUS_CODE_RESPONSE_ERROR;

            // The endpoint path is made from the api_version and api_key string resources.
            final String url = "https://signup-server.example/native/api/v" + context.getString(R.string.api_version) +
                    "/apps/" + context.getString(R.string.api_key) +
                    "/end_users/signup.json";
            HttpPost post = new HttpPost(url);
            HttpEntity httpEntity = multipartEntityBuilder[0].build();
            post.setEntity(httpEntity);

            HttpClient httpClient = new DefaultHttpClient();

            try {
                HttpResponse httpResponse = httpClient.execute(post);
                // The status is read before the body is parsed, so a parse failure still returns
                // the real status, while an IOException from execute leaves it at -1.
                statusCode = httpResponse.getStatusLine().getStatusCode();
                loginUserTokenResponse = new Gson().fromJson(EntityUtils.toString(httpResponse.getEntity()), LoginUserTokenResponse.class);

                Log.d("TAG", httpResponse.getEntity().toString());
            } catch (IOException | JsonParseException e) {
                // an answer that is not JSON (an error page) leaves the token response null
                e.printStackTrace();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The user left the form while the request ran: there is nothing left to show it on.
            if (!isAdded()) {
                return;
            }

            // Picks the outcome from the status code returned by doInBackground.
            switch (status) {
                // Success also needs a parsed token response; the progress bar is hidden and the
                // token saved.
                case STATUS_CODE_RESPONSE_SUCCESS:
                    if (loginUserTokenResponse != null) {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        Toaster.showShort(getActivity(), getString(R.string.registration_is_successful));

                        // Stores the token in DataStore.LoginUser.
                        DataStore.LoginUser.setToken(loginUserTokenResponse.getToken());

                        // bundle holds the fragment's arguments: "fragment" names the class to
                        // open and "bundle" its arguments. For example, newInstance(name, args)
                        // opens name with args, and newInstance(name, null) opens name with none.
                        // A null name opens nothing here, but the listener below still runs.
                        if (bundle != null) {
                            Bundle bundleToFragment = bundle.getBundle("bundle");
                            String fragmentName = bundle.getString("fragment");

                            if (fragmentName != null) {
                                if (bundleToFragment == null) {
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.container, Fragment.instantiate(getActivity(), fragmentName))
                                            .commit();
                                } else {
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.container, Fragment.instantiate(getActivity(), fragmentName, bundleToFragment))
                                            .commit();
                                }
                            }
                        } else {
                            // Without arguments the gadget list replaces the form.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container, GadgetListFragment.newInstance())
                                    .commit();
                        }

                        Activity activity = getActivity();
                        // The host is told about the login only if it implements
                        // LoginFragment.LoginListener.
                        if (activity instanceof LoginFragment.LoginListener) {
                            LoginFragment.LoginListener loginListener = (LoginFragment.LoginListener) activity;
                            loginListener.onLoginSuccess();
                        }
                    }
                    break;
                // A 422 shows the message about wrong login or email data.
                case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
                    error();
                    Toaster.showError(getActivity(), getString(R.string.you_provided_incorrect_data_check_login_or_email));
                    break;
                // Every other status, including -1 when no response came, shows the general
                // fix-errors message.
                default:
                    error();
                    Toaster.showError(getActivity(), getString(R.string.please_fix_errors_and_try_again));
                    break;
            }

        }

        /**
         * Hides the progress bar and re-enables submit so the user can correct the form and send
         * again.
         */
        private void error() {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            buttonSubmit.setEnabled(true);
        }

    }

    /**
     * MainActivity must implement this; onCreateView passes REGISTRATION to it.
     */
    public interface StateFragment {
        public void setFragment(String fragment);
    }

}
