/*
 * Lets the end user edit the profile stored in the login_user table and send the changes to the
 * server. A chain of cursor loaders drives the form: the stored user row loads first, fills the
 * fields and records its country name, and only then starts the countries and custom-field
 * loaders, so the spinner can preselect that country. Submit runs the validators, gathers the
 * fields into a multipart body and a matching DataStore.LoginUser, and hands the body to an
 * AsyncTask that sends it with HTTP PUT. Only a 200 reply writes that user object back to the
 * provider; other replies dismiss the progress dialog and show an error toast.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginEditProfile extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Bundle key for the list of extra obligatory field keys read in onCreate and applied in
     * prepareValidationFormAndValidateIfObligatoryPassed.
     */
    public static final String ARG_OBLIGATORY_FIELDS = "obligatory_fields";
    /**
     * Loader ids; onCreateLoader maps each one to a provider table, and onLoadFinished switches on
     * them to fill the matching part of the form.
     */
    public static final int LOADER = 1;
    public static final int LOADER_COUNTRIES = 2;
    public static final int LOADER_CUSTOM_FIELDS = 3;

    private LinearLayout linearLayoutCustomFields;
    private MaterialEditText editTextLogin;
    private MaterialEditText editTextEmail;
    private MaterialEditText editTextFirstName;
    private MaterialEditText editTextLastName;
    private Button buttonAvatar;
    private ImageView mImageViewAvatar;
    private MaterialEditText editTextPhone;
    private MaterialEditText editTextCity;
    private MaterialEditText editTextZip;
    private MaterialEditText editTextAddress;
    private MaterialEditText editTextContactEmail;
    private CustomDatePicker datePickerBirthdate;
    private RadioGroup radioGroupGender;
    private Spinner spinnerCountry;

    /**
     * Custom-field inputs keyed by field_id; the TreeMap keeps them in ascending id order, which
     * is the order their parts are added to the request body on submit. Stays null until the
     * custom-fields loader returns at least one row.
     */
    private TreeMap<Long, EditText> sortedMapCustomFields;


    /**
     * Keys such as "address", "city", "country" and "zip" that add empty checks beyond the fixed
     * ones; null when no arguments were given.
     */
    private ArrayList<String> mObligatoryFields;

    private ChooseImageHelper chooseImageHelper;

    private MaterialEditTextMassValidator validator;
    private MaterialEditTextMassValidator customFieldsValidator;

    private ArrayList<DataStore.CountryResponse> countriesList;

    /**
     * Local path of an image picked in onActivityResult; when null on submit, no avatar part is
     * sent.
     */
    private String imageAvatarPath;
    /**
     * Country name from the stored user row, matched by name against the countries cursor to pick
     * the spinner's starting position.
     */
    private String country;

    /**
     * Copy of the submitted values, built in onClick and written to the login_user table only
     * after the server answers 200.
     */
    private DataStore.LoginUser endUser;

    /**
     * Shown while the update runs and dismissed from LoginUpdateAsyncTask, which reads this field
     * when it finishes.
     */
    private ProgressDialog progressDialog;

    /**
     * Both callbacks are empty, so the spinner is filled from the LOADER_COUNTRIES cursor rather
     * than from this listener.
     */
    private RequestListener<DataStore.CountryResponse.CountryResponseList> countriesListRequestListener = new RequestListener<DataStore.CountryResponse.CountryResponseList>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(DataStore.CountryResponse.CountryResponseList countryList) {

        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so arguments must
     * travel in the Bundle set by newInstance.
     */
    public LoginEditProfile() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mObligatoryFields stays null; then only the fixed validation rules
        // apply and no early validation runs.
        if (args != null) {
            mObligatoryFields = args.getStringArrayList(ARG_OBLIGATORY_FIELDS);
        }
    }

    public static Bundle newInstanceBundle(ArrayList<String> obligatoryFields) {
        // Capacity 1 because the bundle holds the single obligatory-fields entry.
        Bundle args = new Bundle(1);
        args.putStringArrayList(ARG_OBLIGATORY_FIELDS, obligatoryFields);
        return args;
    }

    /**
     * Preferred way to create the fragment, so the obligatory list survives recreation through
     * setArguments.
     */
    public static LoginEditProfile newInstance(ArrayList<String> obligatoryFields) {
        LoginEditProfile fragment = new LoginEditProfile();
        fragment.setArguments(newInstanceBundle(obligatoryFields));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every form view into fields, because the loaders and onClick read them long after
        // this method returns.
        View rootView = inflater.inflate(R.layout.fragment_login_edit_profile, container, false);

        editTextLogin = (MaterialEditText) rootView.findViewById(R.id.edit_text_login);
        editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);
        editTextFirstName = (MaterialEditText) rootView.findViewById(R.id.edit_text_first_name);
        editTextLastName = (MaterialEditText) rootView.findViewById(R.id.edit_text_last_name);

        buttonAvatar = (Button) rootView.findViewById(R.id.button_edit_text_add_avatar);
        mImageViewAvatar = (ImageView) rootView.findViewById(R.id.edit_profile_avatar_image);

        editTextPhone = (MaterialEditText) rootView.findViewById(R.id.edit_text_phone);

        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);

        editTextCity = (MaterialEditText) rootView.findViewById(R.id.edit_text_city);
        editTextZip = (MaterialEditText) rootView.findViewById(R.id.edit_text_zip_code);
        editTextAddress = (MaterialEditText) rootView.findViewById(R.id.edit_text_address);

        datePickerBirthdate = (CustomDatePicker) rootView.findViewById(R.id.date_picker_birthdate);
        radioGroupGender = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);

        editTextContactEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_contact_email);

        linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        Button buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);

        // Caps the birthdate picker at the current moment, so no future date can be chosen.
        datePickerBirthdate.setMaxDate(new Date().getTime());

        CountriesListRequest countriesListRequest = new CountriesListRequest(getActivity());
        // Starts the countries network request as soon as the view exists, independent of the
        // loader chain.
        getSpiceManager().execute(countriesListRequest, countriesListRequestListener);

        buttonCancel.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        buttonAvatar.setOnClickListener(this);

        // Only the user loader starts here; onLoadFinished starts the other two after the user row
        // is read, so country is already set when the countries list arrives.
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created once the view exists; onClick and onActivityResult both check it for null before
        // use.
        chooseImageHelper = new ChooseImageHelper(this);
    }

    /**
     * Rebuilds both validators from scratch each time the user row loads. customFieldsValidator
     * starts empty here and is replaced when custom fields arrive, so with no custom fields its
     * check has no fields to fail.
     */
    private void prepareValidationFormAndValidateIfObligatoryPassed() {
        validator = new MaterialEditTextMassValidator();
        customFieldsValidator = new MaterialEditTextMassValidator();

        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        MaterialEditTextMassValidator.EmailValidator emailValidator = new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));
        MaterialEditTextMassValidator.EmptyOrIsEmailValidator emptyOrIsEmailValidator = new MaterialEditTextMassValidator.EmptyOrIsEmailValidator(getString(R.string.formvalidations_not_email));
        MaterialEditTextMassValidator.LoginLettersValidator loginLettersValidator = new MaterialEditTextMassValidator.LoginLettersValidator(getString(R.string.formvalidations_login));


        // Fixed rules that hold whatever the obligatory list says: login must be non-empty and
        // pass the letters rule, email must be non-empty and well formed, names and phone must be
        // non-empty, and contact email may be empty but otherwise must be an email.
        validator.add(editTextLogin, emptyValidator);
        validator.add(editTextLogin, loginLettersValidator);
        validator.add(editTextEmail, emptyValidator);
        validator.add(editTextEmail, emailValidator);
        validator.add(editTextFirstName, emptyValidator);
        validator.add(editTextLastName, emptyValidator);
        validator.add(editTextPhone, emptyValidator);
        validator.add(editTextContactEmail, emptyOrIsEmailValidator);

        if (mObligatoryFields != null) {
            // Keys not named in the switch are ignored; a repeated key adds the same empty check
            // to the field again.
            for (String obligatoryValue : mObligatoryFields) {
                switch (obligatoryValue) {
                    case "address":
                        validator.add(editTextAddress, emptyValidator);
                        break;
                    case "city":
                        validator.add(editTextCity, emptyValidator);
                        break;
                    case "country":
                        // For "country" the zip field is checked as well; the spinner error is
                        // only set when nothing is selected and the spinner has a view to flag.
                        validator.add(editTextZip, emptyValidator);
                        if (spinnerCountry.getSelectedItemPosition() == Spinner.INVALID_POSITION && spinnerCountry.getSelectedView() != null) {
                            ((TextView) spinnerCountry.getSelectedView()).setError("Nothing selected");
                        }
                        break;
                    // The "male" and "birth" keys add no rule, so gender and birthdate never block
                    // submit.
                    case "male":

                        break;
                    case "birth":

                        break;
                    case "zip":
                        validator.add(editTextZip, emptyValidator);
                        break;
                }
            }
        }
        // With an obligatory list, validation runs right away so the user sees which loaded fields
        // still need filling before pressing submit.
        if (mObligatoryFields != null) {
            validator.validate();
        }
    }


    /**
     * All three loaders query their table with no projection or filter; only the custom fields are
     * sorted, by field_id, and an unknown id yields a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("login_user"),
                        null,
                        null,
                        null,
                        null);
                break;
            case LOADER_COUNTRIES:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("countries_list"),
                        null,
                        null,
                        null,
                        null);
                break;
            case LOADER_CUSTOM_FIELDS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("custom_end_user_fields"),
                        null,
                        null,
                        null,
                        "field_id ASC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // An empty cursor leaves every field blank, yet validation is still prepared and
                // the other loaders still start below.
                if (cursor.moveToFirst()) {
                    String login = cursor.getString(cursor.getColumnIndex("login"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String firstName = cursor.getString(cursor.getColumnIndex("name"));
                    String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                    String avatar = CursorUtils.getString(cursor, "avatar_original");
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    country = cursor.getString(cursor.getColumnIndex("country"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String zip = cursor.getString(cursor.getColumnIndex("zip"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    // A birthdate of 0 or less leaves the picker on its default date instead of 1
                    // January 1970.
                    long birthdate = cursor.getLong(cursor.getColumnIndex("birth"));
                    // Gender is stored as text: "0" checks male, "1" checks female, and any other
                    // number leaves the group as it was.
                    String female = cursor.getString(cursor.getColumnIndex("female"));
                    String contactEmail = cursor.getString(cursor.getColumnIndex("contact_email"));
                    if (login != null) {
                        editTextLogin.setText(login);
                    }
                    if (email != null) {
                        editTextEmail.setText(email);
                    }
                    if (firstName != null) {
                        editTextFirstName.setText(firstName);
                    }
                    if (lastName != null) {
                        editTextLastName.setText(lastName);
                    }

                    if (avatar != null) {
                        // false switches the button to the change-avatar title, since an avatar
                        // already exists.
                        setButtonAvatarName(false);
                        Glider.show(getActivity(), avatar, mImageViewAvatar);
                    }

                    if (phone != null) {
                        editTextPhone.setText(phone);
                    }
                    if (city != null) {
                        editTextCity.setText(city);
                    }
                    if (zip != null) {
                        editTextZip.setText(zip);
                    }
                    if (address != null) {
                        editTextAddress.setText(address);
                    }
                    if (contactEmail != null) {
                        editTextContactEmail.setText(contactEmail);
                    }
                    if (birthdate > 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(birthdate);
                        // Calendar.MONTH is zero-based, the same convention the date picker's init
                        // expects, so it is passed on unchanged.
                        datePickerBirthdate.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH), null);
                    }
                    if (female != null) {
                        switch (Integer.parseInt(female)) {
                            case 0:
                                radioGroupGender.check(R.id.radio_button_male);
                                break;
                            case 1:
                                radioGroupGender.check(R.id.radio_button_female);
                                break;
                        }
                    }
                }
                // Order matters: validators must exist before submit can call them, and country
                // must be set before the countries loader compares names.
                prepareValidationFormAndValidateIfObligatoryPassed();
                getLoaderManager().initLoader(LOADER_COUNTRIES, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_CUSTOM_FIELDS, Bundle.EMPTY, this);
                break;
            case LOADER_COUNTRIES:
                if (cursor.moveToFirst()) {
                    // The list is rebuilt on every load; its indexes match the adapter positions,
                    // which onClick uses to look up the chosen country.
                    countriesList = new ArrayList<>();
                    int i = 0;
                    // Defaults to 0, so when no name matches the stored country the first country
                    // is shown selected.
                    int selectedPosition = 0;
                    int idColumn = cursor.getColumnIndex("_id");
                    int nameColumn = cursor.getColumnIndex("name");
                    int phoneCodeColumn = cursor.getColumnIndex("phone_code");

                    do {
                        String name = cursor.getString(nameColumn);
                        countriesList.add(new DataStore.CountryResponse(cursor.getInt(idColumn), name,
                                cursor.getString(phoneCodeColumn)));
                        // Worked example: with rows A, France, C and a stored country of France, i
                        // runs 0, 1, 2 and selectedPosition ends at 1. With duplicate names the
                        // last match wins.
                        if (name.equals(country)) {
                            selectedPosition = i++;
                        } else {
                            i++;
                        }
                    } while (cursor.moveToNext());
                    spinnerCountry.setAdapter(new LoginCountriesSpinnerAdapter(getActivity(), countriesList));
                    spinnerCountry.setSelection(selectedPosition);
                }
                break;
            case LOADER_CUSTOM_FIELDS:
                if (cursor.moveToFirst()) {
                    linearLayoutCustomFields.setVisibility(View.VISIBLE);
                    // Clearing the old views, map and validator first keeps a reload from showing
                    // or checking each field twice.
                    linearLayoutCustomFields.removeAllViews();
                    sortedMapCustomFields = new TreeMap<>();
                    customFieldsValidator = new MaterialEditTextMassValidator();

                    MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));

                    do {
                        // Each field is inflated without a parent and then added to the container
                        // below, so it takes the container's default layout parameters.
                        MaterialEditText editText = (MaterialEditText) getActivity().getLayoutInflater().inflate(R.layout.fragment_login_sign_up_edit_custom_field, null);
                        // Every hint carries the obligatory label, matching the empty check that
                        // each custom field gets below.
                        String hint = CursorUtils.getString(cursor, "title") + " (" + getString(R.string.obligatory) + ")";
                        editText.setHint(hint);
                        editText.setFloatingLabelText(hint);
                        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL);
                        String value = CursorUtils.getString(cursor, "value");
                        if (value != null) {
                            editText.setText(value);
                        }
                        // A repeated field_id replaces the earlier entry in the map, so only the
                        // later input is sent, though both stay on screen and both are checked.
                        sortedMapCustomFields.put(CursorUtils.getLong(cursor, "field_id"), editText);

                        // every custom field is treated as obligatory
                        customFieldsValidator.add(editText, emptyValidator);

                        linearLayoutCustomFields.addView(editText);
                    } while (cursor.moveToNext());
                } else {
                    // With no rows the section is hidden, and sortedMapCustomFields keeps whatever
                    // it held before.
                    linearLayoutCustomFields.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * true selects the add-avatar title and false the change-avatar title.
     */
    private void setButtonAvatarName(boolean setAddOrChangeAvatar) {
        buttonAvatar.setText(setAddOrChangeAvatar ? getString(R.string.button_edit_text_add_avatar_title)
                : getString(R.string.button_edit_text_change_avatar_title));
    }

    /**
     * No cursor is kept in a field, so there is nothing to release when a loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Cancel leaves through the activity's back handling without saving anything.
                getActivity().onBackPressed();
                break;
            case R.id.button_edit_text_add_avatar:
                if (chooseImageHelper != null) {
                    chooseImageHelper.selectImage();
                }
                break;
            case R.id.button_submit:
                // The single & makes both validators run, so errors show on built-in and custom
                // fields together; the && then requires a selected country, and failure of any
                // part falls to the error toast.
                if (validator.validate() & customFieldsValidator.validate() && spinnerCountry.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
                    // A country is selected only once the countries loader has filled countriesList
                    // and the spinner; the position indexes countriesList directly.
                    DataStore.CountryResponse selectedCountry = countriesList.get(spinnerCountry.getSelectedItemPosition());
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // Browser-compatible mode writes part headers the way web forms do.
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // Text parts are sent as UTF-8 plain text so non-ASCII names and addresses
                    // keep their characters.
                    ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));
                    builder.addTextBody("end_user[login]", editTextLogin.getText().toString(), contentType);
                    builder.addTextBody("end_user[email]", editTextEmail.getText().toString(), contentType);
                    builder.addTextBody("end_user[first_name]", editTextFirstName.getText().toString(), contentType);
                    builder.addTextBody("end_user[last_name]", editTextLastName.getText().toString(), contentType);
                    builder.addTextBody("end_user[phone]", editTextPhone.getText().toString(), contentType);
                    // The server gets the country's numeric id, while the local copy below keeps
                    // both id and name.
                    builder.addTextBody("end_user[country_id]", String.valueOf(selectedCountry.getId()), contentType);
                    builder.addTextBody("end_user[city]", editTextCity.getText().toString(), contentType);
                    builder.addTextBody("end_user[zip]", editTextZip.getText().toString(), contentType);
                    builder.addTextBody("end_user[address]", editTextAddress.getText().toString(), contentType);
                    // The birthdate part is added without the UTF-8 content type used for the
                    // other text parts.
                    builder.addTextBody("end_user[birthdate]",
                            String.valueOf(LoginSignUpFragment.datePickerToDate(datePickerBirthdate)));

                    // Mirrors what is being sent, so the local row can be updated to match once
                    // the server accepts it.
                    endUser = new DataStore.LoginUser(editTextLogin.getText().toString(), editTextEmail.getText().toString(),
                            editTextFirstName.getText().toString(), editTextLastName.getText().toString(),
                            editTextPhone.getText().toString(), selectedCountry.getId(), selectedCountry.getName());
                    endUser.setCity(editTextCity.getText().toString());
                    endUser.setZip(editTextZip.getText().toString());
                    endUser.setAddress(editTextAddress.getText().toString());
                    endUser.setBirthdate(LoginSignUpFragment.datePickerToDate(datePickerBirthdate));
                    // If no gender button is checked, neither the request nor endUser gets a
                    // female value.
                    switch (radioGroupGender.getCheckedRadioButtonId()) {
                        case R.id.radio_button_male:
                            builder.addTextBody("end_user[female]", String.valueOf(false), contentType);
                            endUser.setFemale(false);
                            break;
                        case R.id.radio_button_female:
                            builder.addTextBody("end_user[female]", String.valueOf(true), contentType);
                            endUser.setFemale(true);
                            break;
                    }

                    String contactEmail = editTextContactEmail.getText().toString();
                    // An empty contact email is left out of both the request and endUser instead
                    // of being sent blank.
                    if (!TextUtils.isEmpty(contactEmail)) {
                        endUser.setContactEmail(contactEmail);
                        builder.addTextBody("end_user[contact_email]", contactEmail, contentType);
                    }

                    if (imageAvatarPath != null) {
                        // The picked file goes as image/png, with its full path given as the
                        // part's file name.
                        builder.addBinaryBody("end_user[avatar]", new File(imageAvatarPath),
                                ContentType.create("image/png"),
                                imageAvatarPath);
                    }
                    if (sortedMapCustomFields != null) {
                        for (Map.Entry<Long, EditText> entry : sortedMapCustomFields.entrySet()) {
                            String value = entry.getValue().getText().toString();
                            Long fieldId = entry.getKey();
                            // Each custom field goes under its own id; for example field 7 with
                            // value "blue" becomes the part end_user[custom_fields][7] = blue.
                            builder.addTextBody("end_user[custom_fields][" + fieldId + "]",
                                    value, contentType);
                        }
                    }
                    // Without a connection nothing is sent and no progress dialog is shown.
                    if (CheckInternetConnection.isConnect(getActivity())) {

                        LoginUpdateAsyncTask updateAsyncTask =
                                new LoginUpdateAsyncTask(getActivity(), DataStore.LoginUser.getToken());
                        updateAsyncTask.execute(builder);

                        // The dialog cannot be cancelled by back or an outside touch, so the user
                        // waits until onPostExecute dismisses it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // Called after show() so the custom layout replaces the content
                        // ProgressDialog builds when it is first shown.
                        progressDialog.setContentView(R.layout.progressdialog);
                    }
                } else {
                    // Any failed check, including a missing country selection, ends here and
                    // nothing is sent.
                    LoginSignUpFragment.pleaseFixErrors(getActivity());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick keeps the previous path and preview.
        if (resultCode == Activity.RESULT_OK && chooseImageHelper != null && getActivity() != null) {
            // The path replaces any earlier choice; when the helper returns null, imageAvatarPath
            // becomes null and no avatar is sent.
            imageAvatarPath = chooseImageHelper.onActivityResult(requestCode, data);
            if (imageAvatarPath != null) {
                // The preview and the change-avatar title update only when the helper returned a
                // path.
                Glider.show(getActivity(), new File(imageAvatarPath), mImageViewAvatar);
                setButtonAvatarName(false);
            }
        }
    }

    /**
     * Sends the multipart body on a background thread and reports only the HTTP status code; the
     * outer fragment's fields are read when the result comes back on the main thread.
     */
    private class LoginUpdateAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, Integer> {
        private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;
        private static final int STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY = 422;
        /**
         * Returned when the request throws an IOException and no status code is available; it
         * falls to the default error branch.
         */
        private static final int STATUS_CODE_RESPONSE_ERROR = -1;

        /**
         * The activity captured at submit; the success branch casts it to Activity for the toast.
         */
        private Context context;
        private String token;

        public LoginUpdateAsyncTask(Context context, String token) {
            this.context = context;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(MultipartEntityBuilder... params) {
            // The entity is built here, off the main thread, where the avatar file is also read
            // when sent.
            HttpEntity httpEntity = params[0].build();
            int statusCodeResponse = STATUS_CODE_RESPONSE_ERROR;
            // The endpoint is built from the api_version and api_key string resources.
            String urlString = "https://api.example/native/api/v" + context.getString(R.string.api_version) +
                    "/apps/" + context.getString(R.string.api_key) +
                    "/end_users/me/update.json";

            HttpPut httpPut = new HttpPut(urlString);
            if (token != null) {
                httpPut.setHeader("Authorization", "Token token=" + token);
            }
            httpPut.setEntity(httpEntity);
            // A new client per update; only the status line of the reply is read, never its body.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPut);
                statusCodeResponse = response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return statusCodeResponse;
        }

        @Override
        protected void onPostExecute(Integer statusCodeResponse) {
            super.onPostExecute(statusCodeResponse);
            // A failure that comes back after the fragment left its activity has nothing to show.
            if (!isAdded() && statusCodeResponse != STATUS_CODE_RESPONSE_SUCCESS) return;
            switch (statusCodeResponse) {
                case STATUS_CODE_RESPONSE_SUCCESS:
                    if (context != null) {
                        if (endUser != null)
                            context.getContentResolver()
                                    .update(AppProvider.contentUri("login_user"),
                                            endUser.toValues(), null, null);
                        // After a rotation the fragment has left its activity, and the dialog its
                        // window: the change is stored, and there is nothing more to show.
                        if (!isAdded()) break;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toaster.showShort((Activity) context,
                                getString(R.string.profile_updated));
                        // After success the screen closes through the activity's back handling.
                        getActivity().onBackPressed();
                    }
                    break;
                // 422 is reported as bad data, with a message pointing at login or email.
                case STATUS_CODE_RESPONSE_UNPROCESSABLE_ENTITY:
                    error();
                    Toaster.showError(getActivity(), getString(R.string.you_provided_incorrect_data_check_login_or_email));
                    break;
                // Any other status, including -1 from a network failure, shows the generic
                // fix-errors message.
                default:
                    error();
                    Toaster.showError(getActivity(), getString(R.string.please_fix_errors_and_try_again));
                    break;
            }
        }

        /**
         * Dismisses the progress dialog if one was created; errors leave the screen open so the
         * user can correct and resubmit.
         */
        private void error() {
            if (context != null) {
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    }
}
