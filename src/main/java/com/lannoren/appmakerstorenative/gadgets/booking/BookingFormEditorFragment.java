/*
 * Shows a booking dialog for the slot passed in its arguments, collects the client's details and
 * posts them as JSON to the booking service. onCreateView copies the slot and the section flags
 * from the arguments into fields and reveals only the enabled sections. onClick then validates
 * those same sections, builds a BookingCreateJson tree, serialises it with Gson and passes the
 * string to BookingFormEditorAsyncTask. The task posts it off the UI thread, then on the UI thread
 * hides the progress bar and either reports success to the target fragment or shows a toast. The
 * phone, born and text flags must stay consistent across display, validation and payload.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BookingFormEditorFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Booked slot taken from the arguments. The month is 1-based here: getUrgent subtracts one
     * before giving it to Calendar, and the payload sends it unchanged.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minutes;
    private long parentId;
    /**
     * Each flag turns on one optional section (phone, birth date, free text) in the layout, in
     * validation and in the payload.
     */
    private boolean phone;
    private boolean born;
    private boolean text;
    private String title;
    /**
     * Window in days that getUrgent uses to decide whether the urgent checkbox is offered.
     */
    private int urgentDays;

    private MaterialEditText editTextName;
    private MaterialEditText editTextEmail;
    private MaterialEditText editTextPhone;
    private MaterialEditText editTextText;
    private CustomDatePicker datePicker;
    private CheckBox checkBoxIsUrgent;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_gadget_booking_form_editor_freagment, container, false);

        getDialog().setTitle(getString(R.string.create_book));

        // getArguments must be non-null here; keys that are missing fall back to Bundle's defaults
        // of 0, false or null.
        Bundle bundle = getArguments();

        day = bundle.getInt("day");
        month = bundle.getInt("month");
        year = bundle.getInt("year");
        hour = bundle.getInt("hour");
        minutes = bundle.getInt("minutes");
        parentId = bundle.getLong("parent_id");
        phone = bundle.getBoolean(BookingMainFragment.PHONE);
        born = bundle.getBoolean(BookingMainFragment.BORN);
        text = bundle.getBoolean(BookingMainFragment.TEXT);
        title = bundle.getString("title");
        urgentDays = bundle.getInt("urgent_days");

        checkBoxIsUrgent = (CheckBox) fragmentView.findViewById(R.id.check_box_is_urgent);
        editTextName = (MaterialEditText) fragmentView.findViewById(R.id.edit_text_name);
        editTextEmail = (MaterialEditText) fragmentView.findViewById(R.id.edit_text_email);
        LinearLayout linearLayoutPhone = (LinearLayout) fragmentView.findViewById(R.id.linear_layout_phone);
        LinearLayout linearLayoutBirthdate = (LinearLayout) fragmentView.findViewById(R.id.linear_layout_birthdate);
        LinearLayout linearLayoutText = (LinearLayout) fragmentView.findViewById(R.id.linear_layout_text);
        editTextPhone = (MaterialEditText) fragmentView.findViewById(R.id.edit_text_phone);
        editTextText = (MaterialEditText) fragmentView.findViewById(R.id.edit_text_text);
        datePicker = (CustomDatePicker) fragmentView.findViewById(R.id.date_picker_birthdate);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);

        // Дата рождения не может быть позже текущей
        datePicker.setMaxDate(new Date().getTime());

        // The urgent checkbox is offered only when the booked day is close enough to today; when
        // it is hidden it stays unchecked, so the payload carries 0.
        if (getUrgent()) {
            checkBoxIsUrgent.setVisibility(View.VISIBLE);
        } else {
            checkBoxIsUrgent.setVisibility(View.GONE);
        }

        setVisibility(phone, linearLayoutPhone);
        setVisibility(born, linearLayoutBirthdate);
        setVisibility(text, linearLayoutText);

        fragmentView.findViewById(R.id.button_cancel).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_send).setOnClickListener(this);

        return fragmentView;
    }

    /**
     * Measures the seconds from midnight today to 23:59:59 on the booked day and compares them
     * with urgentDays times the constant on the return line. For example, a booking tomorrow gives
     * 2 × 86400 − 1 = 172799 seconds, so urgentDays 1 (86400) returns false and urgentDays 2
     * (172800) returns true.
     */
    private boolean getUrgent() {
        // Текущая дата в секундах
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are never cleared, but both instants share the same millisecond value and
        // are truncated to seconds, so it cancels out.
        long dateAfterTime = calendar.getTimeInMillis() / 1000;

        // Конец дня запланированного бронирования в секундах
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);         // Calendar.JANUARY = 0
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long dateBeforeTime = calendar.getTimeInMillis() / 1000;
        // A booking day in the past gives a negative difference and therefore always counts as
        // urgent.
        return dateBeforeTime - dateAfterTime <= urgentDays * BookingMainFragment.SECONDS_IN_DAY;
    }

    /**
     * Only ever sets VISIBLE, so a section whose flag is false keeps whatever visibility the
     * layout gives it.
     */
    private void setVisibility(boolean enabled, LinearLayout linearLayout) {
        if (enabled) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an empty check for an optional field only when its section is enabled, so fields the
     * user cannot see never block sending.
     */
    private void setValidateIsEmpty(boolean enabled, MaterialEditTextMassValidator validator, MaterialEditText editText) {
        if (enabled) {
            validator.add(editText, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();
                break;

            case R.id.button_send:
                // Проверяем правильность заполнения формы
                MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
                // One EmptyValidator instance is shared by name and email, and email also gets a
                // format check. The birth date is not validated here; only the picker's maximum
                // date limits it.
                MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
                validator.add(editTextName, emptyValidator);
                validator.add(editTextEmail, emptyValidator);
                validator.add(editTextEmail, new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
                setValidateIsEmpty(phone, validator, editTextPhone);
                setValidateIsEmpty(text, validator, editTextText);
                // On any failure the alert is shown and the break leaves onClick before anything
                // is built or sent.
                if (!validator.validate()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(title)
                            .setMessage(getString(R.string.please_fix_errors_and_try_again))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    break;
                }

                // The slot becomes the top-level JSON keys day, month, year, min and hour; the
                // constructor takes minutes before hour, so the argument order matters.
                BookingCreateJson bookingJson = new BookingCreateJson(day, month, year, minutes, hour);

                BookingCreateJson.Request request = new BookingCreateJson.Request();
                request.setDeviceUdid(AndroidIdDeviceParameter.generateAndroidId(getActivity()));
                bookingJson.setRequest(request);

                BookingCreateJson.WidgetBookingData widgetBookingData = new BookingCreateJson.WidgetBookingData();
                // isUrgent defaults to 0, so an unchecked box sends 0.
                if (checkBoxIsUrgent.isChecked()) {
                    widgetBookingData.setIsUrgent(1);
                }
                widgetBookingData.setClientName(editTextName.getText().toString());
                widgetBookingData.setClientEmail(editTextEmail.getText().toString());
                // Fields of disabled sections stay null, and Gson omits null fields by default, so
                // their keys are absent from the JSON.
                if (phone) {
                    widgetBookingData.setClientPhone(editTextPhone.getText().toString());
                }
                if (born) {
                    widgetBookingData.setClientBornYear(String.valueOf(datePicker.getYear()));
                    // Adds one to the picker's month so the birth month is sent 1-based, like the
                    // booking month.
                    widgetBookingData.setClientBornMonth(String.valueOf(datePicker.getMonth() + 1));
                    widgetBookingData.setClientBornDay(String.valueOf(datePicker.getDayOfMonth()));
                }
                if (text) {
                    widgetBookingData.setClientText(editTextText.getText().toString());
                }

                bookingJson.setWidgetBookingData(widgetBookingData);

                Gson gson = new Gson();

                // Переведем JSON-файл в строковое представление
                String data = gson.toJson(bookingJson);

                // An AsyncTask instance can run only once, so each send click creates a new one;
                // the progress bar is shown as soon as it is started.
                BookingFormEditorAsyncTask task = new BookingFormEditorAsyncTask();
                task.execute(data);

                // Отображение индикатора прогресса
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Gson model of the create request. Keys come from SerializedName where it is present and
     * otherwise from the Java field names.
     */
    private static class BookingCreateJson {

        public static class Request {
            @SerializedName("device_udid")
            private String deviceUdid;

            public void setDeviceUdid(String deviceUdid) {
                this.deviceUdid = deviceUdid;
            }
        }

        public static class WidgetBookingData {
            /**
             * The three birth date parts are sent as strings under separate keys, named as written
             * here.
             */
            @SerializedName("client_born(3i)")
            private String clientBornDay;
            @SerializedName("client_born(2i)")
            private String clientBornMonth;
            @SerializedName("client_born(1i)")
            private String clientBornYear;
            @SerializedName("client_email")
            private String clientEmail;
            @SerializedName("is_urgent")
            private int isUrgent = 0;
            @SerializedName("client_name")
            private String clientName;
            @SerializedName("client_phone")
            private String clientPhone;
            @SerializedName("client_text")
            private String clientText;

            public void setClientText(String clientText) {
                this.clientText = clientText;
            }

            public void setClientBornYear(String clientBornYear) {
                this.clientBornYear = clientBornYear;
            }

            public void setClientBornMonth(String clientBornMonth) {
                this.clientBornMonth = clientBornMonth;
            }

            public void setClientBornDay(String clientBornDay) {
                this.clientBornDay = clientBornDay;
            }

            public void setIsUrgent(int urgent) {
                isUrgent = urgent;
            }

            public void setClientEmail(String clientEmail) {
                this.clientEmail = clientEmail;
            }

            public void setClientName(String clientName) {
                this.clientName = clientName;
            }

            public void setClientPhone(String clientPhone) {
                this.clientPhone = clientPhone;
            }
        }

        private int day;
        private int month;
        private int year;
        private int min;
        private int hour;

        @SerializedName("widget_booking_data")
        private WidgetBookingData widgetBookingData;

        /**
         * Serialised under the key "request" and holds only the device id.
         */
        private Request request;

        private BookingCreateJson(int day, int month, int year, int min, int hour) {
            this.day = day;
            this.month = month;
            this.year = year;
            this.min = min;
            this.hour = hour;
        }

        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        public WidgetBookingData getWidgetBookingData() {
            return widgetBookingData;
        }

        public void setWidgetBookingData(WidgetBookingData widgetBookingData) {
            this.widgetBookingData = widgetBookingData;
        }

    }

    private class BookingFormEditorAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread: builds the endpoint from the API version, the API key and
         * parentId, posts the JSON string in params[0] and returns the response body. On
         * IOException it returns null after publishProgress has asked the UI thread to hide the
         * progress bar.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String url = "https://booking.example/native/api/v" + getString(R.string.api_version) + "/apps/" +
                        getString(R.string.api_key) + "/gadgets/" + String.valueOf(parentId) + "/booking/create.json";
                HttpPost request = new HttpPost(url);
                StringEntity stringEntity;
                stringEntity = new StringEntity(params[0], "UTF-8");
                request.setEntity(stringEntity);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                result = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
                //Закрываем progressBar
                publishProgress();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Skips the view update once the fragment has left its activity.
            if (getActivity() != null && progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() != null && progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // isAdded prevents dialogs and getString calls after the fragment has been detached,
            // which can happen while the request is still running.
            if (isAdded()) {
                // Only a body of exactly "{}" counts as success. Anything else, including the null
                // returned after a network error, shows the "interval not available" toast
                // instead.
                if ("{}".equals(result)) {
                    // The booking dialog closes before the confirmation alert opens, so the alert
                    // belongs to the activity and not to this dialog.
                    getDialog().dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(title)
                            .setMessage(getString(R.string.your_request_has_been_sent))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    intent.putExtra("request", true);
                                    // Reports back to the fragment that showed this dialog, with
                                    // result code 10 and the extra request=true. A target fragment
                                    // must have been set before the dialog was shown, otherwise
                                    // this call fails.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), BookingTimeList.RESULT_CODE, intent);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    Toaster.showLongAndGravity(getActivity(), getString(R.string.this_interval_is_not_available), Gravity.TOP);
                }
            }
        }
    }
}
