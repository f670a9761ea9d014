/*
 * Builds a fill-in form for one gadget from content-provider rows, shows or hides fields by
 * conditional rules, and posts the answers as a multipart request. Three loaders run one after
 * another: the gadget row fills the header and title, the form rows become FormEditorItem objects,
 * and the rule rows are grouped by field. setLayout then inflates a view per item, setShowField
 * decides which items are shown, and showLayout puts the shown views on screen; select and
 * checkbox changes rerun the last two steps. Values of fields flagged to be kept are stored per
 * gadget and token at send time and read back when the view is next created. An image field opens
 * a picker through ChooseImageHelper and gets the chosen path in onActivityResult.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.CustomDatePicker;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Serves as the click listener for the reset, send and cancel buttons and as the callback for all
 * three loaders, telling them apart by view id and loader id.
 */
public class FormEditorMainFragment extends BaseAppFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * LOADER_GADGET is started in onViewCreated, and each later id is started only from
     * onLoadFinished of the one before, so the form is built only once the gadget, its items and
     * its rules have all arrived.
     */
    private static final int LOADER_GADGET = 1;
    private static final int LOADER_FORM_EDITOR = 2;
    private static final int LOADER_FORM_EDITOR_CONDITIONAL_LOGIC = 3;

    /**
     * Columns LOADER_GADGET reads from the gadget row: info_title, info_description, title and
     * photo_large, plus the photo1_android_ size variants, all used for the header.
     */
    public static String[] PROJECTION = {"_id", "position",
            "info_title", "info_description",
            "title", "photo_large",
            "photo1_android_320", "photo1_android_480",
            "photo1_android_800", "photo1_android_1280",
            "photo1_android_1920", "photo1_android_2560"};

    /**
     * Multipart part names are this prefix, the field id and a closing bracket, so field 42 is
     * sent as "field[42]".
     */
    private static final String FIELD = "field[";
    /**
     * These constants are the element_type values that setLayout, setShowField and sendData switch
     * on. setLayout builds no view for an item of any other type, and sendData adds nothing for
     * it.
     */
    private static final String MULTISELECT = "multiselect";
    private static final String DATESELECT = "dateselect";
    private static final String INPUT = "input";
    private static final String TEXTAREA = "textarea";
    private static final String SELECT = "select";
    private static final String IMAGE = "image";

    /**
     * Key of the saved id of the image field that opened the picker.
     */
    private static final String IMAGE_FIELD_ID = "image_field_id";

    /**
     * Read from the fragment arguments; it keys every query here and, together with token, the
     * kept values.
     */
    private long gadgetId;
    private String title;
    /**
     * The logged-in user's token, or the api_key string when there is none. It keys the kept
     * values together with gadgetId, so each user's values are stored apart.
     */
    private String token;

    private TextView textViewTitle;
    private ImageView imageView;
    private TextView textViewDescription;

    private ArrayList<FormEditorItem> formEditorItemArrayList;
    private LinearLayout linearLayoutGadget;
    /**
     * Scratch reference: each view builder puts the view it inflates here before storing it on its
     * item, and sendData and onActivityResult reuse it for the item in hand. It carries no state
     * from one call to the next.
     */
    private LinearLayout linearLayoutType;
    /**
     * Made visible when a user token exists; sendData adds the send_copy_to_user part only while
     * it is visible.
     */
    private CheckBox checkBoxSendCopy;

    private ChooseImageHelper chooseImageHelper;
    /**
     * The image field whose picker was opened last. Its button sets it, or image() sets it after
     * recreation by matching imageFieldId, and onActivityResult writes the picked path into its
     * view.
     */
    private FormEditorItem formEditorItemImage;
    /**
     * Id of the image field that opened the picker before the fragment was recreated, or -1.
     */
    private long imageFieldId = -1;

    /**
     * Conditional rules by form field id, filled by the third loader. It stays null when the
     * gadget has no rule rows, and setShowField then changes nothing.
     */
    private HashMap<Long, ConditionalLogicFormEditor> logicFormEditorHashMap;
    /**
     * Kept values by field id for this gadget and token, read once in onViewCreated and null when
     * none are stored. sendData writes new rows but does not refresh this map, so a reset restores
     * the values that were kept when the view was created.
     */
    private HashMap<Long, String> keepAfterSubmitMap;

    /**
     * Reset to false at the start of each sendData; checkMandatory sets it to true when a required
     * text field is empty.
     */
    private boolean mandatory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_formeditor_main, container, false);

        textViewTitle = (TextView) rootView.findViewById(R.id.text_view_title);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        textViewDescription = (TextView) rootView.findViewById(R.id.text_view_description);

        linearLayoutGadget = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        checkBoxSendCopy = (CheckBox) rootView.findViewById(R.id.send_copy);

        rootView.findViewById(R.id.button_reset).setOnClickListener(this);
        rootView.findViewById(R.id.button_send).setOnClickListener(this);
        rootView.findViewById(R.id.button_cancel).setOnClickListener(this);

        // The helper gets this fragment, and the picker result reaches it through onActivityResult
        // below.
        chooseImageHelper = new ChooseImageHelper(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gadgetId = GadgetParamBundle.getGadgetId(getArguments());
        if (savedInstanceState != null) {
            // Brings back which image field opened the picker, so image() can route a result that
            // arrives after recreation to that field.
            imageFieldId = savedInstanceState.getLong(IMAGE_FIELD_ID, -1);
        }
        token = DataStore.LoginUser.getToken();
        // Without a logged-in user the api key is used as the token for kept values, and the
        // send-copy checkbox is not made visible.
        if (token == null) {
            token = getString(R.string.api_key);
        } else {
            checkBoxSendCopy.setVisibility(View.VISIBLE);
        }

        // Kept values are read synchronously here, before the first loader starts, so every view
        // builder finds keepAfterSubmitMap filled by the time setLayout runs.
        Cursor cursor = getActivity().getContentResolver().query(
                AppProvider.contentUri("form_editor_keep_after_submit"),
                null,
                "gadget_id = ? AND token = ?",
                new String[]{String.valueOf(gadgetId), token},
                null);

        // With no stored rows the map stays null. A repeated field_id overwrites the earlier
        // value, because HashMap.put replaces it.
        if (cursor.moveToFirst()) {

            keepAfterSubmitMap = new HashMap<>(cursor.getCount());

            int columnIndexFieldId = cursor.getColumnIndex("field_id");
            int columnIndexValue = cursor.getColumnIndex("value");

            do {
                keepAfterSubmitMap.put(cursor.getLong(columnIndexFieldId), cursor.getString(columnIndexValue));
            } while (cursor.moveToNext());

        }

        cursor.close();
        // Starts the loader chain; onLoadFinished starts each next loader.
        getLoaderManager().initLoader(LOADER_GADGET, Bundle.EMPTY, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Returns null for any id not handled below.
        CursorLoader loader = null;
        switch (loaderID) {
            case LOADER_GADGET:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("gadget"),
                        PROJECTION,
                        "_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        "position");
                break;
            case LOADER_FORM_EDITOR:
                // Form rows of this gadget in position order, which becomes both the list order
                // and the on-screen order of the fields.
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("form_editor_item"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        "position");

                break;
            case LOADER_FORM_EDITOR_CONDITIONAL_LOGIC:
                // All rule rows of the gadget, one row per rule and in no set order;
                // onLoadFinished groups them by field_id.
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("form_editor_conditional_logic"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(gadgetId)},
                        null);

                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursors handed in here belong to their CursorLoader and are not closed.
        switch (loader.getId()) {
            case LOADER_GADGET:
                if (cursor.moveToFirst()) {

                    String infoTitle = CursorUtils.getString(cursor, "info_title");
                    // A null info_title hides the title view instead of showing empty text.
                    if (infoTitle != null) {
                        textViewTitle.setText(infoTitle);
                    } else {
                        textViewTitle.setVisibility(View.GONE);
                    }

                    // The image URL is picked to match the screen size from the photo1_ size
                    // columns, else the gadget's photo_large.
                    String urlImage = Image.getDeviceSizeUrlImage(cursor, getActivity(), "photo1_");
                    if (TextUtils.isEmpty(urlImage)) {
                        urlImage = CursorUtils.getString(cursor, "photo_large");
                    }
                    Glider.showDontTransform(getActivity(), urlImage, imageView);

                    // The description is HTML. The link movement method lets its links be tapped,
                    // and it is set even when there is no description.
                    String description = cursor.getString(cursor.getColumnIndex("info_description"));
                    if (description != null) {
                        textViewDescription.setText(Html.fromHtml(description));
                    }
                    textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());

                    // This title heads the reset and error dialogs and is passed to the send task.
                    // It stays null if no gadget row is found.
                    title = cursor.getString(cursor.getColumnIndex("title"));

                }

                // The next loader starts whether or not the gadget row was found, so the form is
                // built even without header data.
                getLoaderManager().initLoader(LOADER_FORM_EDITOR, Bundle.EMPTY, this);
                break;
            case LOADER_FORM_EDITOR:

                if (cursor.moveToFirst()) {

                    formEditorItemArrayList = new ArrayList<>(cursor.getCount());

                    int columnIndexId = cursor.getColumnIndex("_id");
                    int columnIndexTitle = cursor.getColumnIndex("title");
                    int columnIndexTitleHelp = cursor.getColumnIndex("title_help");
                    int columnIndexPosition = cursor.getColumnIndex("position");
                    int columnIndexElementType = cursor.getColumnIndex("element_type");
                    int columnIndexIsMandatory = cursor.getColumnIndex("is_mandatory");
                    int columnIndexIsAddress = cursor.getColumnIndex("is_address");
                    int columnIndexIsConditionalLogic = cursor.getColumnIndex("is_conditional");
                    int columnIndexIsKeep = cursor.getColumnIndex("keep_after_submit");

                    // Each integer flag column counts as true only when its value is exactly 1.
                    do {

                        // One item is built per form row, keeping the cursor's position order.
                        formEditorItemArrayList.add(new FormEditorItem(
                                        cursor.getLong(columnIndexId),
                                        cursor.getString(columnIndexTitle),
                                        cursor.getString(columnIndexTitleHelp),
                                        cursor.getString(columnIndexElementType),
                                        cursor.getInt(columnIndexPosition),
                                        (cursor.getInt(columnIndexIsMandatory) == 1),
                                        (cursor.getInt(columnIndexIsAddress) == 1),
                                        (cursor.getInt(columnIndexIsConditionalLogic) == 1),
                                        (cursor.getInt(columnIndexIsKeep) == 1),
                                        true
                                )
                        );
                    } while (cursor.moveToNext());
                }
                // Rules load only after the items, because setShowField needs both lists.
                getLoaderManager().initLoader(LOADER_FORM_EDITOR_CONDITIONAL_LOGIC, Bundle.EMPTY, this);
                break;
            case LOADER_FORM_EDITOR_CONDITIONAL_LOGIC:

                if (cursor.moveToFirst()) {

                    logicFormEditorHashMap = new HashMap<>();

                    int columnIndexFieldId = cursor.getColumnIndex("field_id");
                    int columnIndexActionType = cursor.getColumnIndex("action_type");
                    int columnIndexLogicType = cursor.getColumnIndex("logic_type");
                    int columnIndexRulesField = cursor.getColumnIndex("rules_field");
                    int columnIndexRulesOperator = cursor.getColumnIndex("rules_operator");
                    int columnIndexRulesInput = cursor.getColumnIndex("rules_input");

                    do {

                        // Rows with the same field_id merge into one object. Action type and logic
                        // type come from the first such row, and every row adds one rule. For
                        // example, rows (field 12, rule on field 5) and (field 12, rule on field
                        // 8) give one entry for 12 with two rules.
                        long fieldId = cursor.getLong(columnIndexFieldId);
                        ConditionalLogicFormEditor logicFormEditor = logicFormEditorHashMap.get(fieldId);
                        ArrayList<ConditionalLogicFormEditor.Rules> rulesArrayList;
                        if (logicFormEditor == null) {

                            logicFormEditor = new ConditionalLogicFormEditor(
                                    String.valueOf(fieldId),
                                    cursor.getString(columnIndexActionType),
                                    cursor.getString(columnIndexLogicType));

                            rulesArrayList = new ArrayList<>();

                        } else {
                            rulesArrayList = logicFormEditor.getRules();
                        }

                        rulesArrayList.add(new ConditionalLogicFormEditor.Rules(
                                cursor.getLong(columnIndexRulesField),
                                cursor.getString(columnIndexRulesOperator),
                                cursor.getLong(columnIndexRulesInput)
                        ));

                        // setRules runs on every row. For a new entry it attaches the fresh list;
                        // for an existing one it writes back the same list just extended.
                        logicFormEditor.setRules(rulesArrayList);

                        logicFormEditorHashMap.put(fieldId, logicFormEditor);

                    } while (cursor.moveToNext());

                }

                // The build, visibility and display steps run here once both lists are loaded, and
                // the reset dialog reuses the same order.
                setLayout();
                setShowField();
                showLayout();

                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reset:
                // Reset asks for confirmation, then rebuilds every field view from scratch. Typed
                // input is dropped, and only kept values and the builders' defaults, such as the
                // first select option, come back.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title)
                        .setMessage(getString(R.string.form_editor_reset_message))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                setLayout();
                                setShowField();
                                showLayout();
                                // Focus to textViewTitle
                                textViewTitle.setFocusableInTouchMode(true);
                                // A TextView takes focus in touch mode only once it is focusable
                                // in touch mode, which is why the flag is set first.
                                textViewTitle.requestFocus();
                            }
                        });

                builder.show();
                break;
            case R.id.button_send:
                sendData();
                break;
            case R.id.button_cancel:
                // getActivity() is null once the fragment is detached, so back is pressed only
                // while it is attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Inflates a fresh view for each item by its type and stores it on the item; nothing reaches
     * the screen until showLayout. Calling it again replaces the view of every item of a known
     * type.
     */
    private void setLayout() {

        if (formEditorItemArrayList != null) {
            for (final FormEditorItem item : formEditorItemArrayList) {

                switch (item.getType()) {
                    case MULTISELECT:
                        multiselect(item);
                        break;
                    case DATESELECT:
                        dateselect(item);
                        break;
                    case INPUT:
                        input(item);
                        break;
                    case TEXTAREA:
                        textarea(item);
                        break;
                    case SELECT:
                        select(item);
                        break;
                    case IMAGE:
                        image(item);
                        break;
                }
            }
        }

    }

    /**
     * Recomputes the shown flag of each conditional item from the current select and multiselect
     * state. Items without the conditional flag, or without an entry in the rule map, keep their
     * shown flag.
     */
    private void setShowField() {

        if ((formEditorItemArrayList != null) && (logicFormEditorHashMap != null)) {

            for (FormEditorItem item : formEditorItemArrayList) {
                if (item.isConditionalLogic()) {
                    ConditionalLogicFormEditor logicFormEditor = logicFormEditorHashMap.get(item.getId());

                    if (logicFormEditor != null) {

                        boolean showAction = "show".
                                equals(logicFormEditor.getActionType());

                        boolean anyLogic = "any".
                                equals(logicFormEditor.getLogicType());
                        boolean rulesLogic = false;

                        // Any logic stops at the first true rule and all logic at the first false
                        // one, so the last rule checked decides the outcome. With all logic and
                        // rules true, false, true, the loop stops on the false rule and rulesLogic
                        // is false; with any logic and false, true it stops on true. An empty rule
                        // list leaves rulesLogic false.
                        for (ConditionalLogicFormEditor.Rules rules : logicFormEditor.getRules()) {
                            boolean logic = false;
                            boolean isOperator = "is".
                                    equals(rules.getOperator());

                            // Only select and multiselect source fields can make a rule true; a
                            // rule that names another type or an unknown id stays false. The
                            // source field's own visibility is not checked.
                            for (FormEditorItem itemFind : formEditorItemArrayList) {
                                if (itemFind.getId() == rules.getField()) {
                                    switch (itemFind.getType()) {

                                        case SELECT:
                                            // The item's selected value is the chosen option id,
                                            // compared with the rule's option id. "is" needs them
                                            // to be equal, and any other operator needs them to
                                            // differ.
                                            if ((itemFind.getSelected() == rules.getInput()) && isOperator) {
                                                logic = true;
                                            } else if ((itemFind.getSelected() != rules.getInput()) && !isOperator) {
                                                logic = true;
                                            }
                                            break;
                                        case MULTISELECT:
                                            // The multiselect map holds each option id against its
                                            // checked state, so the rule asks whether its option
                                            // is checked.
                                            if (itemFind.getMultiselect().get(rules.getInput()) && isOperator) {
                                                logic = true;
                                            } else if (!itemFind.getMultiselect().get(rules.getInput()) && !isOperator) {
                                                logic = true;
                                            }
                                            break;
                                    }
                                }
                            }

                            // rulesLogic always holds the last rule evaluated. A show action shows
                            // the item when this is true; a hide action hides it then.
                            rulesLogic = logic;

                            if ((anyLogic && rulesLogic) || (!anyLogic && !rulesLogic)) {
                                break;
                            }

                        }

                        if (showAction) {
                            item.setShow(rulesLogic);
                        } else {
                            item.setShow(!rulesLogic);
                        }

                    }
                }
            }
        }
    }

    /**
     * Puts the views of shown items on screen in list order, so a field that becomes visible takes
     * its place among the others. Items without a view are skipped.
     */
    private void showLayout() {

        if (formEditorItemArrayList != null) {

            // The same view objects are added again on every call, and a view that still has a
            // parent cannot be added again, so the container is cleared first.
            linearLayoutGadget.removeAllViews();

            for (FormEditorItem item : formEditorItemArrayList) {
                if ((item.getLinearLayout() != null) && item.isShow()) {
                    linearLayoutGadget.addView(item.getLinearLayout());
                }
            }
        }

    }

    /**
     * The button opens the picker and records this item as the field the result belongs to.
     */
    private void image(final FormEditorItem item) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_image, null);
        ((TextView) linearLayoutType.findViewById(R.id.header)).setText(item.getTitle());

        linearLayoutType.findViewById(R.id.button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseImageHelper != null) {
                            chooseImageHelper.selectImage();
                        }
                        formEditorItemImage = item;
                    }
                });

        // A picker opened before recreation hands its image to the field of the saved id.
        if (item.getId() == imageFieldId) {
            formEditorItemImage = item;
        }

        // A kept path is shown only if it differs from the file_not_chosen text and the file still
        // exists; otherwise the path text keeps its layout value. The help text is set only when
        // the field is not kept or no kept values exist.
        if (item.isKeepAfterSubmit() && (keepAfterSubmitMap != null)) {
            String picturePath = keepAfterSubmitMap.get(item.getId());
            if (picturePath != null && !picturePath.equals(getString(R.string.file_not_chosen))) {
                File file = new File(picturePath);
                if (file.exists()) {
                    ((TextView) linearLayoutType.findViewById(R.id.text_view_path)).setText(picturePath);
                    Glider.show(getActivity(), file, (ImageView) linearLayoutType.findViewById(R.id.imageView));
                } else {
                    Log.e(getActivity().getPackageName(), "Keep image file not find!");
                }
            }
        } else if (!TextUtils.isEmpty(item.getTitleHelp())) {
            ((TextView) linearLayoutType.findViewById(R.id.text_view_help)).setText(item.getTitleHelp());
        }

        // The view is only stored on the item here; showLayout adds it to the screen.
        item.setLinearLayout(linearLayoutType);
    }

    private void select(final FormEditorItem item) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_select, null);
        ((TextView) linearLayoutType.findViewById(R.id.header)).setText(item.getTitle());

        // Options are read synchronously in _id order. The cursor goes to the adapter and is not
        // closed here.
        Cursor cursorSelect = getActivity().getContentResolver().query(
                AppProvider.contentUri("form_editor_select_options"),
                null,
                "parentId = ?",
                new String[]{String.valueOf(item.getId())},
                "_id");

        Spinner spinner = (Spinner) linearLayoutType.findViewById(R.id.spinner);
        FormEditorSpinnerAdapter adapter = new FormEditorSpinnerAdapter(getActivity(), cursorSelect);
        spinner.setAdapter(adapter);


        // Each choice stores the id the adapter gives for the row and re-evaluates conditional
        // visibility at once.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedListener(item, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (cursorSelect.moveToFirst()) {

            int columnIndexId = cursorSelect.getColumnIndex("_id");
            // A kept selection is the stored option id as text. The loop counts rows until it
            // finds that id: options 5, 7 and 9 with kept "7" give position 1. If no option
            // matches, no position is set and setSelected is not called.
            String selectKeep = (keepAfterSubmitMap != null) ? keepAfterSubmitMap.get(item.getId()) : null;
            if (item.isKeepAfterSubmit() && !TextUtils.isEmpty(selectKeep)) {


                // sendData keeps the selection as String.valueOf of the option id, so it parses
                // back to the same number.
                long selectKeepId = Long.parseLong(selectKeep);
                int count = 0;
                do {
                    if (cursorSelect.getLong(columnIndexId) == selectKeepId) {
                        spinner.setSelection(count);
                        item.setSelected(selectKeepId);
                        break;
                    }
                    count++;
                } while (cursorSelect.moveToNext());

            } else {
                // Without a kept value, the first option, which a spinner shows by default, is
                // taken as the selection.
                item.setSelected(cursorSelect.getLong(columnIndexId));
            }


        }
        item.setLinearLayout(linearLayoutType);
    }

    /**
     * Text areas use the input layout. They differ only in sendData, where an empty text area is
     * always checked as mandatory and gets no address validators.
     */
    private void textarea(FormEditorItem item) {
        input(item);
    }

    private void input(FormEditorItem item) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_input, null);

        ((TextView) linearLayoutType.findViewById(R.id.header)).setText(item.getTitle());

        // For a kept field the kept text fills the box and no hint is set. The help text becomes
        // the hint only for fields that are not kept, or when no kept values exist.
        if (item.isKeepAfterSubmit() && (keepAfterSubmitMap != null)) {
            String text = keepAfterSubmitMap.get(item.getId());
            if (!TextUtils.isEmpty(text)) {
                ((EditText) linearLayoutType.findViewById(R.id.edit_text_input)).setText(text);
            }
        } else if (!TextUtils.isEmpty(item.getTitleHelp())) {
            ((EditText) linearLayoutType.findViewById(R.id.edit_text_input)).setHint(item.getTitleHelp());
        }

        item.setLinearLayout(linearLayoutType);
    }

    private void dateselect(FormEditorItem item) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_dateselect, null);
        ((TextView) linearLayoutType.findViewById(R.id.header)).setText(item.getTitle());

        // sendData stores kept dates as day.month.year with a one-based month. The picker takes a
        // zero-based month, so a stored month of 3 is passed as 2.
        if (item.isKeepAfterSubmit() && (keepAfterSubmitMap != null)) {
            String date = keepAfterSubmitMap.get(item.getId());
            if (!TextUtils.isEmpty(date)) {

                StringTokenizer tokenizer = new StringTokenizer(date, ".");
                // The three tokens are read as day, month and year, matching the text that
                // sendData builds.
                int day = Integer.parseInt(tokenizer.nextToken());
                int month = Integer.parseInt(tokenizer.nextToken());
                int year = Integer.parseInt(tokenizer.nextToken());

                ((CustomDatePicker) linearLayoutType.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);

                item.setDate(date);
            }
        }


        item.setLinearLayout(linearLayoutType);
    }

    private void multiselect(final FormEditorItem item) {
        linearLayoutType = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_formeditor_multiselect, null);
        ((TextView) linearLayoutType.findViewById(R.id.header)).setText(item.getTitle());
        HashMap<Long, Boolean> keptChecked = null;

        String value;

        if (item.isKeepAfterSubmit() && (keepAfterSubmitMap != null)) {

            // The kept value is the list sendData writes, ids joined by ", ". StringTokenizer
            // treats ',' and ' ' each as a delimiter, so "4, 9" yields 4 and 9, which become keys
            // of keptChecked.
            value = keepAfterSubmitMap.get(item.getId());
            if (!TextUtils.isEmpty(value)) {
                StringTokenizer tokenizer = new StringTokenizer(value, ", ");

                keptChecked = new HashMap<>();

                do {
                    keptChecked.put(Long.valueOf(tokenizer.nextToken()), true);
                } while (tokenizer.hasMoreTokens());
            }
        }

        LinearLayout linearLayoutCheckBox = (LinearLayout) linearLayoutType.findViewById(R.id.linear_layout_check_box);

        Cursor cursorMultiselect = getActivity().getContentResolver().query(
                AppProvider.contentUri("form_editor_select_options"),
                null,
                "parentId = ?",
                new String[]{String.valueOf(item.getId())},
                "_id");

        // Each option becomes a check box whose view id is the option _id, which is how
        // checkBoxListener maps a click back to its option. The item's map starts with every
        // option id and marks it checked only when it was kept.
        if (cursorMultiselect.moveToFirst()) {
            HashMap<Long, Boolean> multiselect = new HashMap<>(cursorMultiselect.getCount());

            int columnIndexId = cursorMultiselect.getColumnIndex("_id");
            int columnIndexTitle = cursorMultiselect.getColumnIndex("title");

            do {
                CheckBox checkBox = (CheckBox) View.inflate(getActivity(),
                        R.layout.fragment_gadget_formeditor_multiselect_item, null);

                checkBox.setText(cursorMultiselect.getString(columnIndexTitle));

                // Read as int because view ids are ints; the map keys widen it back to long.
                int id = cursorMultiselect.getInt(columnIndexId);
                checkBox.setId(id);

                checkBox.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBoxListener(item, v);
                            }
                        }
                );

                // keptChecked holds only checked ids, so a missing key means the box stays
                // unchecked.
                if (keptChecked != null && (keptChecked.get((long) id) != null)) {
                    checkBox.setChecked(true);
                    multiselect.put((long) id, true);
                } else {
                    multiselect.put((long) id, false);
                }

                linearLayoutCheckBox.addView(checkBox);
            } while (cursorMultiselect.moveToNext());

            item.setMultiselect(multiselect);
        }

        // This cursor is read only here, so it is closed, unlike the select cursor that the
        // adapter holds.
        cursorMultiselect.close();

        item.setLinearLayout(linearLayoutType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String picturePath = null;
            if (chooseImageHelper != null) {
                picturePath = chooseImageHelper.onActivityResult(requestCode, data);
            }

            // A result that arrives before the form is built again has no field to go to.
            if (picturePath != null && formEditorItemImage != null) {
                // The target item's stored view is updated even while the item is hidden.
                linearLayoutType = (LinearLayout) formEditorItemImage.getLinearLayout();
                ((TextView) linearLayoutType.findViewById(R.id.text_view_path)).setText(picturePath);
                Glider.show(getActivity(), new File(picturePath), (ImageView) linearLayoutType.findViewById(R.id.imageView));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (formEditorItemImage != null) {
            outState.putLong(IMAGE_FIELD_ID, formEditorItemImage.getId());
        }
    }

    /**
     * Stores the clicked box's checked state under its option id, then re-evaluates and redraws
     * visibility.
     */
    private void checkBoxListener(FormEditorItem item, View view) {
        HashMap<Long, Boolean> multiselect = item.getMultiselect();
        multiselect.put((long) view.getId(), ((CheckBox) view).isChecked());
        item.setMultiselect(multiselect);
        setShowField();
        showLayout();

    }

    /**
     * Does for a spinner choice what checkBoxListener does for a box: store the value, then
     * re-evaluate and redraw.
     */
    private void selectedListener(FormEditorItem item, long selectedId) {
        item.setSelected(selectedId);
        setShowField();
        showLayout();
    }

    /**
     * Collects each shown field into a multipart body and replaces the kept values, then either
     * reports errors or starts the send task. Hidden fields are neither sent nor kept.
     */
    private void sendData() {

        if (formEditorItemArrayList != null) {
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));

            mandatory = false;
            MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();

            // All kept rows of this gadget and token are deleted before the loop re-inserts those
            // of shown kept fields. This runs before validation, so even a failed send replaces
            // them.
            getActivity().getContentResolver().delete(
                    AppProvider.contentUri("form_editor_keep_after_submit"),
                    "gadget_id = ? AND token = ?",
                    new String[]{String.valueOf(gadgetId), token}
            );

            for (FormEditorItem item : formEditorItemArrayList) {

                // Only shown items are read, so a field hidden by its rules is skipped entirely.
                if (item.isShow()) {
                    linearLayoutType = (LinearLayout) item.getLinearLayout();

                    switch (item.getType()) {
                        case MULTISELECT:

                            // Checked option ids are joined with ", " and the trailing separator
                            // is cut: ids 4 and 9 give "4, 9, " and then "4, 9". HashMap iteration
                            // decides the order of the ids. With no box checked, an empty value is
                            // sent.
                            StringBuilder multiselect = new StringBuilder();
                            for (Map.Entry<Long, Boolean> entry : item.getMultiselect().entrySet()) {
                                if (entry.getValue()) multiselect.append(entry.getKey()).append(", ");
                            }

                            if (multiselect.length() > 0) {
                                if (multiselect.charAt(multiselect.length() - 2) == ',') {
                                    multiselect.setLength(multiselect.length() - 2);
                                }
                            }

                            multipartEntityBuilder.addTextBody(FIELD + String.valueOf(item.getId()) + "]", multiselect.toString(), contentType);

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), MULTISELECT, multiselect.toString());
                            }

                            break;
                        case DATESELECT:

                            CustomDatePicker datePicker = (CustomDatePicker) linearLayoutType.findViewById(R.id.date_picker);

                            // The picker's month is zero-based, so one is added, giving the
                            // day.month.year text that dateselect parses back.
                            String date = String.valueOf(datePicker.getDayOfMonth()) + "." +
                                    String.valueOf(datePicker.getMonth() + 1) + "." + datePicker.getYear();
                            item.setDate(date);
                            multipartEntityBuilder.addTextBody(FIELD + String.valueOf(item.getId()) + "]", date, contentType);

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), DATESELECT, date);
                            }

                            break;
                        case INPUT:
                            MaterialEditText editText = (MaterialEditText) linearLayoutType.findViewById(R.id.edit_text_input);

                            // Address fields get the empty and email validators, so an empty
                            // address is reported by the validator and not by checkMandatory.
                            if (item.isAddress()) {
                                validator.add(editText, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                                validator.add(editText, new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
                            }

                            String input = editText.getText().toString();

                            item.setInput(input);

                            // Non-empty text is sent as a part. An empty field sends no part and
                            // is flagged only if it is mandatory.
                            if (!TextUtils.isEmpty(input)) {
                                multipartEntityBuilder.addTextBody(FIELD + String.valueOf(item.getId()) + "]", input, contentType);
                            } else if (!item.isAddress()) {
                                checkMandatory(editText, item);
                            }

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), INPUT, input);
                            }
                            break;
                        case TEXTAREA:
                            editText = (MaterialEditText) linearLayoutType.findViewById(R.id.edit_text_input);
                            String text = editText.getText().toString();
                            item.setInput(text);

                            if (!TextUtils.isEmpty(text)) {
                                multipartEntityBuilder.addTextBody(FIELD + String.valueOf(item.getId()) + "]", text, contentType);
                            } else {
                                checkMandatory(editText, item);
                            }

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), TEXTAREA, text);
                            }

                            break;
                        case SELECT:
                            long selected = item.getSelected();
                            // -1 marks no selection and sends no part, but it is still kept as its
                            // text form.
                            if (selected != -1) {
                                multipartEntityBuilder.addTextBody(FIELD + String.valueOf(item.getId()) + "]",
                                        String.valueOf(selected), contentType);
                            }

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), SELECT, String.valueOf(selected));
                            }
                            break;
                        case IMAGE:
                            TextView textView = (TextView) linearLayoutType.findViewById(R.id.text_view_path);
                            // The path is read back from the view, so only what onActivityResult
                            // or a kept value put there is sent.
                            String picturePath = textView.getText().toString();
                            item.setImagePath(picturePath);
                            // A path text equal to file_not_chosen means no image. Otherwise the
                            // file is attached as image/png, with the part name also used as its
                            // file name.
                            if (!getString(R.string.file_not_chosen).equals(picturePath)) {
                                File file = new File(picturePath);
                                String fieldName = FIELD + String.valueOf(item.getId()) + "]";
                                multipartEntityBuilder.addBinaryBody(fieldName, file, ContentType.create("image/png"), fieldName);
                            }

                            if (item.isKeepAfterSubmit()) {
                                saveKeepAfterSubmit(item.getId(), IMAGE, picturePath);
                            }
                            break;
                    }
                }

            }

            // The non-short-circuit | makes validate run, and mark its errors on the fields, even
            // when a mandatory check has already failed.
            if (!validator.validate() | mandatory) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title)
                        .setMessage(getString(R.string.please_fix_errors_and_try_again))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();

            } else {
                FormEditorSendRequestAsyncTask formEditorSendRequestAsyncTask;
                // send_copy_to_user is added only while the checkbox is visible, and a checked box
                // also passes the user token to the task.
                if (checkBoxSendCopy.getVisibility() == View.VISIBLE) {
                    if (checkBoxSendCopy.isChecked()) {
                        multipartEntityBuilder.addTextBody("send_copy_to_user", "true", contentType);
                        formEditorSendRequestAsyncTask = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title, token);
                    } else {
                        multipartEntityBuilder.addTextBody("send_copy_to_user", "false", contentType);
                        formEditorSendRequestAsyncTask = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title);
                    }
                } else {
                    formEditorSendRequestAsyncTask = new FormEditorSendRequestAsyncTask(getActivity(), gadgetId, title);
                }

                // Without a connection nothing is sent and no message is shown here, although the
                // kept values have already been rewritten.
                if (CheckInternetConnection.isConnect(getActivity())) {
                    formEditorSendRequestAsyncTask.execute(multipartEntityBuilder);
                }
            }
        }
    }

    /**
     * Only required items get the error text and set mandatory; an empty optional field passes.
     */
    private void checkMandatory(EditText editText, FormEditorItem formEditorItem) {
        if (formEditorItem.isMandatory()) {
            editText.setError(getString(R.string.form_editor_check_mandatory));
            mandatory = true;
        }
    }

    /**
     * Inserts one kept row keyed by gadget, token and field id, holding the field type and its
     * value as text; sendData deletes the old rows before calling this.
     */
    private void saveKeepAfterSubmit(long fieldId, String type, String value) {
        FormEditorItem.FormEditorItemKeep itemKeep = new FormEditorItem.FormEditorItemKeep(
                gadgetId,
                token,
                fieldId,
                type,
                value);

        getActivity().getContentResolver().insert(AppProvider.contentUri("form_editor_keep_after_submit"),
                itemKeep.toValues());

    }

}
