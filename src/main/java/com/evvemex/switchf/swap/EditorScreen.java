/*
 * Runs the photo editing screen. It builds an EditorView from the image in
 * SwitchScreen.editorSource, a three-page ViewPager of tool buttons, and one option panel per
 * tool. One shared click listener handles the buttons in the activity layout, the pager fragments
 * and the back dialog, turning each into EditorView calls and panel switches. A seek listener
 * passes slider values on once a drag ends. showOptions tracks currentOptions so that one panel is
 * shown at a time, and it swaps Save and Apply as the user enters or leaves a tool. Back and the
 * dialog's ok button drop the pending change, while Save hands EditorState.image to ResultScreen.
 */
package com.evvemex.switchf.swap;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.viewpagerindicator.CirclePageIndicator;

public class EditorScreen extends LibWrapper
{
    /**
     * Display size in pixels, read once in onCreate. It sizes the EditorView, the CropView and the
     * sticker and frame thumbnails.
     */
    int screenWidth, screenHeight;
    /**
     * Compared with JELLY_BEAN in loadStickers and loadFrames to choose between
     * setBackgroundDrawable and setBackground.
     */
    int sdkVersion;

    /**
     * Holds the editing surface. The crop tool swaps its child from editorView to a CropView.
     */
    RelativeLayout editorContainer;
    /**
     * One panel per tool, plus the main panel. currentOptions is the panel now shown, and
     * showOptions hides it before showing the next one.
     */
    LinearLayout sharpOptions, whiteOptions, brightOptions,
    contrastOptions, splashOptions, drawOptions, textOptions,
    orientationOptions, cropOptions, stickerOptions, frameOptions, mainOptions, lightOptions, currentOptions;
    /**
     * Created before setContentView and added to editorContainer after it. Nearly every tool
     * button changes its currentOption, freeDraw, strokes or bitmaps.
     */
    EditorView editorView;
    CirclePageIndicator pageIndicator;
    ViewPager viewPager;
    /**
     * All four share seekListener, which tells them apart by view id.
     */
    SeekBar sharpenSeek, contrastSeek, brightnessSeek, brushSizeSeek;
    /**
     * Save shows on the main panel and Apply shows inside a tool, and setButtonVisibility keeps
     * only one of the two visible. Crop and reset switch with each other in the crop panel.
     */
    Button saveButton, applyButton, resetButton, cropButton;
    /**
     * Set only when the crop tool opens. The crop_image and reset_image handlers use it, so they
     * rely on the crop tool having been opened first.
     */
    CropView cropView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Confirmation asked before Back leaves a tool. Its ok button goes to the shared
     * clickListener, and its checkbox stores the skip preference.
     */
    Dialog backDialog;
    CheckBox alertCheckBox;

    /**
     * Preference key. A stored true makes onBackPressed leave a tool without asking.
     */
    public static final String SHOW_BACKPRESSED_DIALOG="show_backPressed_dialog";

    /**
     * Loaded once in onCreate. showOptions uses the slide pair, and topInAnim and topUpAnim are
     * not used in this class.
     */
    Animation slideInAnim, slideOutAnim, topInAnim, topUpAnim;
    /**
     * The list position, not the resource id, is set as each thumbnail's tag and passed to
     * editorView.addSticker. Reordering this list therefore changes which sticker a tap adds.
     */
    int[] stickerResIds  =new int[]{
            R.drawable.st16,
            R.drawable.st17,
            R.drawable.st18,
            R.drawable.st19,
            R.drawable.st20,
            R.drawable.st21,
            R.drawable.st22,
            R.drawable.st23,
            R.drawable.st24,
            R.drawable.st25,
            R.drawable.st26,
            R.drawable.st27,
            R.drawable.st28,
            R.drawable.st29,
            R.drawable.st30,
            R.drawable.st31,
            R.drawable.st32,
            R.drawable.st33,
            R.drawable.st34,
            R.drawable.st35,
            R.drawable.st36,
            R.drawable.st37,
            R.drawable.st38,
            R.drawable.st39,
            R.drawable.st40,
            R.drawable.st41,
            R.drawable.st42,
            R.drawable.st43,
            R.drawable.st44,
            R.drawable.st45
    };

    /**
     * Position 0 is the no-frame entry, and each index is sent to setFrame as it stands.
     */
    int[] frameResIds = new int[]{
            R.drawable.noframe,
            R.drawable.ft1,
            R.drawable.ft2,
            R.drawable.ft3,
            R.drawable.ft4,
            R.drawable.ft5,
            R.drawable.ft6,
            R.drawable.ft7,
            R.drawable.ft8,
            R.drawable.ft9,
            R.drawable.ft10,
            R.drawable.ft11,
            R.drawable.ft12,
            R.drawable.ft13,
            R.drawable.ft14,
            R.drawable.ft15
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because the window no longer accepts
        // feature requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sdkVersion = Build.VERSION.SDK_INT;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // widthPixels and heightPixels come from the default display and reflect the current
        // orientation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The view is built before the layout exists. It is attached only at
        // editorContainer.addView, since findViewById needs setContentView to have run.
        editorView = new EditorView(this, SwitchScreen.editorSource, screenWidth);

        setContentView(R.layout.editor_layout);

        showIconAd();

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        topUpAnim = AnimationUtils.loadAnimation(this, R.anim.top_up);

        editorContainer = (RelativeLayout) findViewById(R.id.editor_view);
        editorContainer.addView(editorView);

        sharpOptions = (LinearLayout) findViewById(R.id.sharpOptions);
        whiteOptions = (LinearLayout) findViewById(R.id.whiteOptions);
        brightOptions = (LinearLayout) findViewById(R.id.brightOptions);
        contrastOptions = (LinearLayout) findViewById(R.id.contrastOptions);
        splashOptions = (LinearLayout) findViewById(R.id.splashOptions);
        drawOptions = (LinearLayout) findViewById(R.id.drawOptions);
        textOptions = (LinearLayout) findViewById(R.id.textOptions);
        orientationOptions = (LinearLayout) findViewById(R.id.orientationOptions);
        cropOptions = (LinearLayout) findViewById(R.id.cropOptions);
        stickerOptions = (LinearLayout) findViewById(R.id.stickerOptions);
        frameOptions = (LinearLayout) findViewById(R.id.frameOptions);
        mainOptions = (LinearLayout) findViewById(R.id.main_options);
        lightOptions = (LinearLayout)findViewById(R.id.lightOptions);
        // Starting on the main panel gives the first showOptions call a panel to slide out.
        currentOptions = mainOptions;


        viewPager = (ViewPager)findViewById(R.id.pager);
        // Pager positions 0 to 2 become PageFragment numbers 1 to 3, whose buttons open the tools.
        viewPager.setAdapter(new EditorPagerAdapter(getSupportFragmentManager()));

        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(viewPager);


        sharpenSeek = (SeekBar)findViewById(R.id.sharpen_seek);
        // Sharpness starts at 0, which onStopTrackingTouch turns into 150 for applySharpness.
        sharpenSeek.setProgress(0);
        sharpenSeek.setOnSeekBarChangeListener(seekListener);

        contrastSeek = (SeekBar)findViewById(R.id.contrast_seek);
        contrastSeek.setOnSeekBarChangeListener(seekListener);

        brightnessSeek = (SeekBar)findViewById(R.id.brightness_seek);
        brightnessSeek.setOnSeekBarChangeListener(seekListener);

        Button flipHorizontal = (Button) findViewById(R.id.flip_horiz);
        flipHorizontal.setOnClickListener(clickListener);
        Button flipVertical = (Button) findViewById(R.id.flip_vert);
        flipVertical.setOnClickListener(clickListener);
        Button rotateClock = (Button)findViewById(R.id.rotate_clock);
        rotateClock.setOnClickListener(clickListener);
        Button rotateAntiClock = (Button) findViewById(R.id.rotate_anticlock);
        rotateAntiClock.setOnClickListener(clickListener);
        cropButton = (Button)findViewById(R.id.crop_image);
        cropButton.setOnClickListener(clickListener);
        resetButton = (Button)findViewById(R.id.reset_image);
        resetButton.setOnClickListener(clickListener);
        Button writeText = (Button) findViewById(R.id.write_text);
        writeText.setOnClickListener(clickListener);
        applyButton = (Button)findViewById(R.id.apply);
        applyButton.setOnClickListener(clickListener);
        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(clickListener);
        // The main panel is shown first, so Save starts visible. Apply becomes visible once a tool
        // is chosen.
        saveButton.setVisibility(View.VISIBLE);
        Button clearDraw = (Button)findViewById(R.id.clear);
        clearDraw.setOnClickListener(clickListener);
        Button eraser = (Button)findViewById(R.id.eraser);
        eraser.setOnClickListener(clickListener);
        Button brushDraw = (Button) findViewById(R.id.drawbrush);
        brushDraw.setOnClickListener(clickListener);
        Button getColor = (Button)findViewById(R.id.getcolor);
        getColor.setOnClickListener(clickListener);
        Button picColor = (Button) findViewById(R.id.piccolor);
        picColor.setOnClickListener(clickListener);
       Button lightColor = (Button)findViewById(R.id.light_option_buton);
        lightColor.setOnClickListener(clickListener);

        Button clearSplash = (Button)findViewById(R.id.clear_splash);
        clearSplash.setOnClickListener(clickListener);
        Button drawSplash = (Button) findViewById(R.id.draw_splash);
        drawSplash.setOnClickListener(clickListener);

        Button clearWhiten = (Button) findViewById(R.id.clear_whiten);
        clearWhiten.setOnClickListener(clickListener);

        Button drawWhiten = (Button) findViewById(R.id.draw_whiten);
        drawWhiten.setOnClickListener(clickListener);

        brushSizeSeek = (SeekBar)findViewById(R.id.brush_size);
        // The slider starts at the editor's current brush size, so the first drag continues from
        // that value.
        brushSizeSeek.setProgress(editorView.brushSize);
        brushSizeSeek.setOnSeekBarChangeListener(seekListener);

        // The editor is kept open for the checkbox listener below.
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        backDialog = new Dialog(this);
        backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backDialog.setContentView(R.layout.backpressed_dialog);
        Button okButton = (Button) backDialog.findViewById(R.id.ok);
        // The ok button shares the activity's click listener, and its case discards the pending
        // change and returns to the main panel.
        okButton.setOnClickListener(clickListener);

        alertCheckBox = (CheckBox)backDialog.findViewById(R.id.check_for_alert);
        alertCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a check is written. Unchecking later does not store false, so once saved
                // the preference stays true as far as this listener goes.
                if (isChecked)
                {
                    prefsEditor.putBoolean(SHOW_BACKPRESSED_DIALOG, isChecked);
                    prefsEditor.commit();
                }
            }
        });
    }

    /**
     * Builds its three fragments in the constructor and hands out the same instances. getCount
     * caps the pager at positions 0 to 2.
     */
    final class EditorPagerAdapter extends FragmentPagerAdapter
    {
        Fragment firstPage, secondPage, thirdPage;
        public EditorPagerAdapter(FragmentManager fm) {
            super(fm);
            firstPage = new PageFragment(1);
            secondPage = new PageFragment(2);
            thirdPage = new PageFragment(3);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position)
            {
                case 0:
                    frag = firstPage;
                    break;
                case 1:
                    frag = secondPage;
                    break;
                case 2:
                    // Any position outside 0 to 2 leaves frag null. Because getCount returns 3,
                    // the pager never asks for one.
                    frag = thirdPage;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Inflates one of three button pages and wires every button to the host activity's
     * clickListener. It must therefore live inside an EditorScreen.
     */
    public static final class PageFragment extends Fragment
    {
        int pageNumber;

        /**
         * The fragment manager uses this one when it restores a page; the number comes back
         * from the arguments.
         */
        public PageFragment()
        {
        }

        /**
         * Stores the number both in the field and in the arguments bundle. onCreateView reads the
         * bundle, so a page rebuilt through the no-argument constructor keeps its number.
         */
        public PageFragment(int number)
        {
            pageNumber = number;
            Bundle arguments = new Bundle();
            arguments.putInt("pageNumber", number);
            setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           View view = null;
           // Reading the arguments instead of trusting the field keeps restored fragments on the
           // right page.
           pageNumber = getArguments().getInt("pageNumber");
           // The cast ties the fragment to EditorScreen, and the buttons then share the activity's
           // one listener, so the fragment needs no handlers of its own.
           View.OnClickListener clickListener = ((EditorScreen) getActivity()).clickListener;
            switch (pageNumber)
            {
                case 1:
                    view = getActivity().getLayoutInflater().inflate(R.layout.page_1, container, false);

                    Button light = (Button)view.findViewById(R.id.light);
                    Button frame = (Button)view.findViewById(R.id.frame);
                    Button sticker = (Button)view.findViewById(R.id.sticker);
                    Button crop = (Button)view.findViewById(R.id.crop);

                    light.setOnClickListener(clickListener);
                    frame.setOnClickListener(clickListener);
                    sticker.setOnClickListener(clickListener);
                    crop.setOnClickListener(clickListener);
                    break;
                case 2:
                    view = getActivity().getLayoutInflater().inflate(R.layout.page_2, container, false);

                    Button orientation = (Button) view.findViewById(R.id.orientation);
                    Button text = (Button) view.findViewById(R.id.text);
                    Button draw = (Button) view.findViewById(R.id.draw);
                    Button splash = (Button) view.findViewById(R.id.splash);

                    orientation.setOnClickListener(clickListener);
                    text.setOnClickListener(clickListener);
                    draw.setOnClickListener(clickListener);
                    splash.setOnClickListener(clickListener);

                    break;
                case 3:
                    view = getActivity().getLayoutInflater().inflate(R.layout.page_3, container, false);

                    Button contrast = (Button)view.findViewById(R.id.contrast);
                    Button brightness = (Button)view.findViewById(R.id.brightness);
                    Button sharpness = (Button) view.findViewById(R.id.sharpness);
                    Button whiten = (Button) view.findViewById(R.id.whiten);

                    contrast.setOnClickListener(clickListener);
                    brightness.setOnClickListener(clickListener);
                    sharpness.setOnClickListener(clickListener);
                    whiten.setOnClickListener(clickListener);
            }
            return view;
        }
    }


    /**
     * onProgressChanged and onStartTrackingTouch do nothing, so a value reaches the editor once
     * per drag, when the finger lifts, and not on every step.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            switch (seekBar.getId())
            {
                case R.id.brush_size:
                    editorView.brushSize = seekBar.getProgress();
                    // The brush slider hides itself after each use. The drawbrush, draw_splash and
                    // draw_whiten buttons show it again.
                    seekBar.setVisibility(View.GONE);
                    break;
                case R.id.contrast_seek:
                    editorView.applyContrast(seekBar.getProgress());
                    break;
                case R.id.brightness_seek:
                    editorView.applyBrightness(seekBar.getProgress());
                    break;
                case R.id.sharpen_seek:
                    // The sharpness value is shifted by 150, so progress 0 sends 150 and progress
                    // 50 sends 200.
                    editorView.applySharpness(seekBar.getProgress()+150);
                    break;
            }
        }
    };

    /**
     * Each tool button follows the same steps: it swaps Apply in for Save, sets
     * editorView.currentOption and slides in that tool's panel. The rest act inside the open tool,
     * and ok and Apply both return to the main panel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                switch (view.getId())
                {
                    case R.id.light:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.showLightColorPicker();
                        editorView.currentOption = EditorView.LIGHT_OPTION;
                        showOptions(lightOptions);
                        if (lightOptions.getVisibility() == View.VISIBLE) {
                            lightOptions.setVisibility(View.GONE);
                        }
                        lightOptions.setVisibility(View.VISIBLE);
                        break;
                    case R.id.frame:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.FRAME_OPTION;
                        showOptions(frameOptions);

                        // Frame and sticker hide each other's panel before their own is shown.
                        if (stickerOptions.getVisibility() == View.VISIBLE)
                            stickerOptions.setVisibility(View.GONE);
                        frameOptions.setVisibility(View.VISIBLE);

                        // loadFrames builds the thumbnails only the first time, so reopening the
                        // tool reuses them.
                        loadFrames();
                        break;
                    case R.id.sticker:
                        setButtonVisibility(applyButton, saveButton);
                        showOptions(stickerOptions);
                        editorView.currentOption = EditorView.STICKER_OPTION;
                        if (frameOptions.getVisibility()== View.VISIBLE)
                            frameOptions.setVisibility(View.GONE);
                        stickerOptions.setVisibility(View.VISIBLE);
                        loadStickers();
                        break;
                    case R.id.crop:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.CROP_OPTION;
                        showOptions(cropOptions);
                        // The crop tool starts from EditorState.image. The CropView is screen-wide
                        // and takes 80% of the height, so a 1920 px tall screen gives 1536 px.
                        EditorState.bitmap = EditorState.image;
                        cropView = new CropView(EditorScreen.this, screenWidth, (int)(screenHeight*0.8f), EditorState.bitmap);
                        // Removing all children takes editorView out of the container, leaving the
                        // CropView as the only surface.
                        editorContainer.removeAllViews();
                        editorContainer.addView(cropView);
                        break;
                    case R.id.orientation:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.ORIENTATION_OPTION;
                        showOptions(orientationOptions);
                        break;
                    case R.id.text:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.TEXT_OPTION;
                        showOptions(textOptions);
                        editorView.showTextDialog();
                        break;
                    case R.id.draw:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.DRAW_OPTION;
                        showOptions(drawOptions);
                        break;
                    case R.id.splash:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.SPLASH_OPTION;
                        editorView.freeDraw = true;
                        // Any splash bitmap from an earlier visit is recycled before the new
                        // grayscale copy is made, so two copies are not held at once.
                        if (editorView.splashBitmap != null) {
                            editorView.splashBitmap.recycle();
                            editorView.splashBitmap = null;
                            System.gc();
                        }
                        // grayscale copies originalBitmap, so the original stays in colour.
                        editorView.splashBitmap = grayscale(editorView.originalBitmap);
                        showOptions(splashOptions);
                        break;
                    case R.id.contrast:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.CONTRAST_OPTION;
                        showOptions(contrastOptions);
                        break;
                    case R.id.brightness:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.BRIGHT_OPTION;
                        showOptions(brightOptions);
                        break;
                    case R.id.sharpness:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.SHARP_OPTION;
                        showOptions(sharpOptions);
                        break;
                    case R.id.whiten:
                        setButtonVisibility(applyButton, saveButton);
                        editorView.currentOption = EditorView.WHITE_OPTION;
                        showOptions(whiteOptions);
                        break;
                    case R.id.flip_horiz:
                        Log.i("flip", "angle "+Math.abs(editorView.editorState.angle));
                        // At angles 0, ±180 or ±360 this button calls flipVertical, and at any
                        // other angle it calls flipHorizontal. For example, an angle of 90 leads
                        // to flipHorizontal.
                        if (editorView.editorState.angle ==0||Math.abs(editorView.editorState.angle) ==180f||
                                Math.abs(editorView.editorState.angle) ==360f){
                            editorView.flipVertical();
                            Log.i("flip","flip horizontal x "+editorView.editorState.angle);
                        }
                        else {
                            editorView.flipHorizontal();
                            Log.i("flip","flip horizontal y "+editorView.editorState.angle);
                        }



                        break;
                    case R.id.flip_vert:
                        // This mirrors flip_horiz with the calls swapped: flipHorizontal at 0,
                        // ±180 or ±360, and flipVertical otherwise.
                        if (editorView.editorState.angle ==0||Math.abs(editorView.editorState.angle) ==180f||
                                Math.abs(editorView.editorState.angle) ==360f){
                            editorView.flipHorizontal();
                            Log.i("flip","flip vertical y "+editorView.editorState.angle);
                        }
                        else{
                            editorView.flipVertical();
                            Log.i("flip","flip vertical x "+editorView.editorState.angle);
                        }

                        break;
                    case R.id.rotate_clock:
                        editorView.rotateRight();
                        break;
                    case R.id.rotate_anticlock:
                        editorView.rotateLeft();
                        break;
                    case R.id.crop_image:
                        // After a crop, the crop button gives way to reset. reset_image clears
                        // cropView.cropping and brings crop back.
                        cropView.cropImage();
                        resetButton.setVisibility(View.VISIBLE);
                        cropButton.setVisibility(View.GONE);
                        break;
                    case R.id.reset_image:
                        cropView.cropping = false;
                        cropButton.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.GONE);
                        break;
                    case R.id.write_text:
                        editorView.showTextDialog();
                        break;
                    case R.id.apply:
                        // Apply keeps the change with applyChange(true), while ok and back call
                        // applyChange(false).
                        editorView.applyChange(true);
                        showOptions(mainOptions);
                        break;
                    case R.id.save:
                        // The current image is handed over through the static
                        // EditorState.resultBitmap. finish takes the editor off the back stack.
                        EditorState.resultBitmap = EditorState.image;
                        startActivity(new Intent(EditorScreen.this, ResultScreen.class));
                        finish();
                        break;
                    case R.id.drawbrush:
                        // The draw, whiten and color buttons set freeDraw to false, while eraser
                        // and both splash buttons set it to true.
                        editorView.freeDraw = false;
                        brushSizeSeek.setVisibility(View.VISIBLE);

                        break;
                    case R.id.clear:
                        editorView.freeDraw = false;
                        // Clearing empties the stroke list and redraws at once. The splash and
                        // whiten clear buttons do the same and differ only in freeDraw.
                        editorView.strokes.clear();
                        editorView.invalidate();
                        break;
                    case R.id.eraser:
                        editorView.freeDraw = true;
                        break;
                    case R.id.piccolor:
                        editorView.freeDraw = false;
                        editorView.startColorPicking();
                        break;
                    case R.id.getcolor:
                        editorView.freeDraw = false;
                        editorView.getColor();
                        break;
                    case R.id.clear_splash:
                        editorView.freeDraw = true;

                        editorView.strokes.clear();
                        editorView.invalidate();
                        break;
                    case R.id.draw_splash:
                        editorView.freeDraw = true;
                        brushSizeSeek.setVisibility(View.VISIBLE);
                        break;

                    case R.id.clear_whiten:
                        editorView.freeDraw = false;

                        editorView.strokes.clear();
                        editorView.invalidate();
                        break;
                    case R.id.draw_whiten:
                        editorView.freeDraw = false;
                        brushSizeSeek.setVisibility(View.VISIBLE);
                        break;
                    case R.id.light_option_buton:
                        editorView.showLightColorPicker();
                        break;
                    case R.id.ok:
                        showOptions(mainOptions);
                        editorView.applyChange(false);
                        backDialog.dismiss();
                        // Resetting currentOption after applyChange(false) returns the editor to
                        // the main option, as onBackPressed also does.
                        editorView.currentOption = EditorView.MAIN_OPTION;
                        break;
                }
        }
    };

    /**
     * Hides the shown panel and shows nextOptions, with a slide for each. Returning to mainOptions
     * brings Save back in place of Apply. If nextOptions is already current, it is hidden and
     * shown again and stays visible.
     */
    void showOptions(LinearLayout nextOptions)
    {
        currentOptions.startAnimation(slideOutAnim);
        currentOptions.setVisibility(View.GONE);
        nextOptions.setVisibility(View.VISIBLE);
        nextOptions.startAnimation(slideInAnim);
        if (nextOptions == mainOptions)
            setButtonVisibility(saveButton, applyButton);
        // Updated last, so the next call hides the panel shown now.
        currentOptions = nextOptions;
    }

    /**
     * Back leaves the activity only from the main panel. Inside a tool it asks first, or discards
     * right away if the preference is set. Either way the change is dropped with
     * applyChange(false) and currentOption goes back to 0.
     */
    @Override
    public void onBackPressed() {
        // The main panel's visibility tells whether a tool is open.
        if (mainOptions.getVisibility() != View.VISIBLE) {
            Log.i("tag" ,"sharedpreferenes value "+prefs.getBoolean(SHOW_BACKPRESSED_DIALOG, false));
            // The preference defaults to false, so the dialog appears until its checkbox has been
            // ticked once.
            if (!prefs.getBoolean(SHOW_BACKPRESSED_DIALOG, false)) {
                backDialog.show();
            }
            else
            {
                showOptions(mainOptions);
                editorView.applyChange(false);
                editorView.currentOption = EditorView.MAIN_OPTION;
            }
        }
        else
            super.onBackPressed();


    }

    /**
     * GONE, not INVISIBLE, so the hidden button gives its layout space to the other one.
     */
    static void setButtonVisibility(Button visibleBtn, Button invisibleBtn)
    {
        visibleBtn.setVisibility(View.VISIBLE);
        invisibleBtn.setVisibility(View.GONE);
    }

    /**
     * Returns a new mutable ARGB_8888 copy of the input, with its colours drained by a
     * saturation-0 ColorMatrix. The input bitmap itself is left as it was.
     */
    static Bitmap grayscale(Bitmap bmpOriginal)
    {
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(grayMatrix);
        Bitmap bitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixColorFilter);
        Canvas canvas = new Canvas(bitmap);
        // The copy is drawn onto its own canvas through the gray filter, which rewrites its pixels
        // in place.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Builds one tappable thumbnail per entry in stickerResIds, but only while the strip is empty,
     * so repeated visits do not add duplicates.
     */
    void loadStickers()
    {
        LinearLayout linear  = (LinearLayout)findViewById(R.id.stickerLinear);
        if (linear.getChildCount() == 0) {

            // Square cells of 16% of the screen width, with 3 px margins. A 1080 px wide screen
            // gives 172 px cells.
            LinearLayout.LayoutParams linPar = new LinearLayout.LayoutParams((int) (screenWidth * 0.16f), (int) (screenWidth * 0.16f));
            linPar.setMargins(3, 3, 3, 3);
            for (int i = 0; i < stickerResIds.length; i++) {
                LinearLayout stickerBox = new LinearLayout(this);
                stickerBox.setLayoutParams(linPar);
                Log.i("tag", "versiom " + sdkVersion);
                // setBackground exists only from JELLY_BEAN on, so older devices use
                // setBackgroundDrawable.
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                    stickerBox.setBackgroundDrawable(getResources().getDrawable(stickerResIds[i]));
                else
                    stickerBox.setBackground(getResources().getDrawable(stickerResIds[i]));
                linear.addView(stickerBox);
                // The tag holds the list position, which the click handler unboxes and passes to
                // addSticker.
                stickerBox.setTag(i);
                stickerBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editorView.addSticker((Integer) view.getTag());
                    }
                });
            }
        }
    }
    /**
     * Works like loadStickers but over frameResIds. Each cell's position goes to
     * editorView.setFrame, so position 0 picks the no-frame entry.
     */
    void loadFrames()
    {
        LinearLayout linear = (LinearLayout)findViewById(R.id.frameLinear);
        if (linear.getChildCount() == 0) {

            // The cells are the same size as the sticker cells, 16% of the screen width on each
            // side.
            LinearLayout.LayoutParams linPar = new LinearLayout.LayoutParams((int) (screenWidth * 0.16f), (int) (screenWidth * 0.16f));
            linPar.setMargins(3, 3, 3, 3);
            for (int i = 0; i < frameResIds.length; i++) {
                LinearLayout frameBox = new LinearLayout(this);
                frameBox.setLayoutParams(linPar);
                Log.i("tag", "versiom " + sdkVersion);
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                    frameBox.setBackgroundDrawable(getResources().getDrawable(frameResIds[i]));
                else
                    frameBox.setBackground(getResources().getDrawable(frameResIds[i]));
                linear.addView(frameBox);
                frameBox.setTag(i);
                frameBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editorView.setFrame((Integer)view.getTag());
                    }
                });
            }
        }

    }

	
}
