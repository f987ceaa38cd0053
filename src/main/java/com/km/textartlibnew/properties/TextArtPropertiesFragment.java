/*
 * A text-art properties panel: a scrollable row of option buttons, each opening or closing one
 * settings panel (size, font, colour, shadow, opacity, style presets, texture shaders, curve).
 * Every change is drawn at once on two preview views, the style preview and the shader preview,
 * and is then passed to the host activity through TextArtListener. The flow is onCreateView
 * inflating the layout, then onViewCreated reading the edit flag and calling initViews, which
 * binds views, builds each panel and attaches the slider listeners. In edit mode, setInitialValues
 * must be called before the view is created so that restoreSavedState can copy those values onto
 * the sliders and previews. Shadow values, shadow colour, the selected style preset, the curve
 * angle and the current list of shader ids are kept in fields shared by these callbacks.
 */
package com.km.textartlibnew.properties;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.km.textartlibnew.R;
import com.km.textartlibnew.adapters.ShaderAdapter;
import com.km.textartlibnew.listeners.TextArtSelectionListener;
import com.km.textartlibnew.listeners.TextStyleListener;
import com.km.textartlibnew.utils.ColorPaletteUtil;
import com.km.textartlibnew.utils.FontLoader;
import com.km.textartlibnew.utils.ItemPopulator;
import com.km.textartlibnew.views.ColorPaletteSeekBar;
import com.km.textartlibnew.views.TextArtView;

import java.util.ArrayList;

/**
 * Implements TextArtSelectionListener so that the font rows and text-colour swatches built by
 * ItemPopulator report taps back to onFontSelected and onColorSelected. Implements OnClickListener
 * so that one onClick handles every option button.
 */
public class TextArtPropertiesFragment extends Fragment implements TextArtSelectionListener, View.OnClickListener {

    /**
     * Text set on a preview when its panel opens in onClick. It stays null until setPreviewText is
     * called.
     */
    private String previewText;
    private View shaderOption, styleOption,
            sizeOption, curveOption,
            fontOption, editTextOption, textColorOption, shadowOption, opacityOption,
            shaderPanel,
            stylePanel,
            shadowPanel,
            colorPanel,
            fontPanel,
            opacityPanel,
            sizePanel, curveView;
    /**
     * Passed together with fontPaths to ItemPopulator.populateFonts. Both come from string array
     * resources read in initViews.
     */
    private String[] fontNames;
    private String[] fontPaths;
    /**
     * The host activity, cast in initViews. Every slider, swatch and option callback ends by
     * calling one of its methods.
     */
    private TextArtListener listener;

    /**
     * Drawable ids shown in the shader grid. setupShaderGrid fills it from the first typed array,
     * and each tab change replaces it with a new list. The grid click handler indexes it by the
     * clicked position, so it must match what the adapter shows.
     */
    private ArrayList<Integer> shaderResourceIds;
    private ShaderAdapter shaderAdapter;
    /**
     * Read from the "isEditMode" argument in onViewCreated. When true, initViews restores the
     * values from setInitialValues instead of applying the default colour and typeface.
     */
    private boolean editMode;
    /**
     * Preset that applyTextStyle last applied. A shadow-colour pick reapplies it, so a pick made
     * before any preset was chosen applies preset 0.
     */
    private int selectedTextStyle = 0;

    private TextView sizeLabel, fontLabel, colorLabel, shadowLabel, opacityLabel, keyboardLabel,
            styleLabel, shaderLabel, curveLabel;
    private AppCompatImageView sizeIcon, fontIcon, colorIcon, shadowIcon, opacityIcon, shaderIcon;
    private TextArtView stylePreview, shaderPreview;
    /**
     * Curving angle in -360..360. It starts at 0 or at the value from setInitialValues, and the
     * curve slider shows it shifted by 360.
     */
    private int curveValue = 0;

    private SeekBar opacitySeekBar, blurSeekBar, xOffsetSeekBar, yOffsetSeekBar;
    private AppCompatImageView styleIcon, curveIcon;
    /**
     * Colour used by every shadow the previews draw, whether from a preset or from the sliders.
     * The text-style swatches and setInitialValues change it.
     */
    private int shadowColor = Color.BLACK;
    /**
     * Current shadow slider values, 0..25 each. They start at 0, or at the restored values in edit
     * mode, and are not changed by the text style presets.
     */
    private int shadowBlur, shadowDx, shadowDy;
    /**
     * Paint whose colour, typeface, alpha and shader are copied onto both previews in edit mode.
     * It is set only by setInitialValues, so restoreSavedState needs that call first.
     */
    private Paint sourcePaint;
    /**
     * Stored by setInitialValues and read only by restoreSavedState to position the sliders and
     * previews in edit mode.
     */
    private int opacityValue;
    private float blurValue;
    private float xOffsetValue;
    private float yOffsetValue;

    /**
     * The shader image sets, in tab order: candy, hot metal, text. A tab position is used directly
     * as an index here. onDestroyView recycles and clears them.
     */
    private ArrayList<TypedArray> typedArrays = new ArrayList<>();

    /**
     * Binds every view and builds every panel. The order matters: previews and panels are bound
     * before the setup calls whose callbacks use them, and slider listeners are attached only
     * after the starting progress is set.
     */
    private void initViews(View v) {
        bindIconsAndLabels(v);
        // Both previews use the id txtPreview inside different included layouts, so each lookup is
        // scoped to its container first.
        stylePreview = v.findViewById(R.id.view_text_preview_text_style).findViewById(R.id.txtPreview);
        shaderPreview = v.findViewById(R.id.view_text_preview_shader).findViewById(R.id.txtPreview);

        // A click listener, even an empty one, makes the previews clickable, so taps on them are
        // handled there and do nothing.
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        shaderPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fontPanel = v.findViewById(R.id.view_fonts);
        shadowPanel = v.findViewById(R.id.view_shadow);
        colorPanel = v.findViewById(R.id.view_colors);
        shaderOption = v.findViewById(R.id.ll_shader_option);
        shaderOption.setOnClickListener(this);
        shaderPanel = v.findViewById(R.id.view_shader);
        styleOption = v.findViewById(R.id.ll_style_option);
        styleOption.setOnClickListener(this);
        stylePanel = v.findViewById(R.id.view_style);
        curveView = v.findViewById(R.id.view_curve);
        opacityPanel = v.findViewById(R.id.view_text_opacity);
        curveOption = v.findViewById(R.id.ll_curve);
        curveOption.setOnClickListener(this);
        sizeOption = v.findViewById(R.id.ll_size_option);
        sizeOption.setOnClickListener(this);
        sizePanel = v.findViewById(R.id.view_text_font_size);
        fontOption = v.findViewById(R.id.ll_font);
        editTextOption = v.findViewById(R.id.ll_edit_text);
        textColorOption = v.findViewById(R.id.ll_text_color);
        shadowOption = v.findViewById(R.id.ll_shadow);
        opacityOption = v.findViewById(R.id.ll_opacity);
        fontOption.setOnClickListener(this);
        editTextOption.setOnClickListener(this);
        textColorOption.setOnClickListener(this);
        shadowOption.setOnClickListener(this);
        opacityOption.setOnClickListener(this);

        // Arrow buttons at both ends of the option row. Only one is shown at a time, pointing to
        // the part of the row still off screen.
        LinearLayout ll_left_option = v.findViewById(R.id.ll_left_option);
        LinearLayout ll_right_option = v.findViewById(R.id.ll_right_option);
        HorizontalScrollView scrollView = v.findViewById(R.id.horizontal_scroll_view);
        // View.setOnScrollChangeListener exists only from API 23. On older versions the arrows
        // change only when tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // At the right end only the left arrow is shown, at the start only the right arrow
                    if (scrollView.getChildCount() > 0) {
                        // Worked case: a scroll view 400 wide scrolled to x 600, with a child
                        // whose right edge is 1000, gives 1000 >= 1000, so the row is at its right
                        // end.
                        View childView = scrollView.getChildAt(0);
                        int width = scrollView.getWidth();
                        if (width + scrollX >= childView.getRight()) {
                            ll_left_option.setVisibility(View.VISIBLE);
                            ll_right_option.setVisibility(View.GONE);
                        }
                    }
                    if (scrollX == 0) {
                        ll_left_option.setVisibility(View.GONE);
                        ll_right_option.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Tapping an arrow jumps to that end of the row and swaps which arrow shows, matching what
        // the scroll listener would set.
        ll_left_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                ll_left_option.setVisibility(View.GONE);
                ll_right_option.setVisibility(View.VISIBLE);
            }
        });

        ll_right_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                ll_left_option.setVisibility(View.VISIBLE);
                ll_right_option.setVisibility(View.GONE);
            }
        });

        // The shader grid itself is drawn on a transparent background.
        View viewColor = v.findViewById(R.id.gridview_color);
        viewColor.setBackgroundColor(getResources().getColor(R.color.transparent));
        // setupShaderTabs also builds the shader grid, which needs shaderPreview already bound.
        setupShaderTabs(v);
        setupTextStyles(v);
        setupFontSizeSlider(v);
        setupCurveSlider(v);
        setupColorSlider(v);
        // Font names and paths are read here and handed to the font panel's list, with this
        // fragment receiving the taps.
        fontNames = getResources().getStringArray(R.array.font_names);
        fontPaths = getResources().getStringArray(R.array.font_path);
        ItemPopulator.populateFonts(getActivity(), (LinearLayout) fontPanel.findViewById(R.id.layout_items),
                this, fontNames, fontPaths);
        // The object returned by getActivity() must implement TextArtListener, or this cast throws
        // ClassCastException. It is assigned only after the setup calls above. That is safe
        // because those calls set slider progress before attaching their listeners, so no callback
        // reaches a null listener during setup.
        listener = (TextArtListener) getActivity();
        opacitySeekBar = v.findViewById(R.id.seekbar_opacity);
        blurSeekBar = v.findViewById(R.id.seekbar_blur);
        // The three shadow sliders share the range 0..25. The values are used as pixel-like blur
        // and offsets, so offsets are never negative from the sliders.
        blurSeekBar.setMax(25);
        xOffsetSeekBar = v.findViewById(R.id.seekbar_xoffset);
        xOffsetSeekBar.setMax(25);
        yOffsetSeekBar = v.findViewById(R.id.seekbar_yoffset);
        yOffsetSeekBar.setMax(25);
        // In both branches slider progress is set before the listeners below are attached, so no
        // setup value reaches the host.
        if (editMode) {
            restoreSavedState();
        } else {
            // Without saved values, both previews start in the accent colour and the AlexBrush
            // typeface loaded from the assets' fonts folder.
            stylePreview.setTextColor(getResources().getColor(R.color.colorAccent));
            stylePreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));
            Typeface typeface = FontLoader.loadTypeface(getActivity(), "fonts/AlexBrush-Regular.ttf");
            stylePreview.setTypeface(typeface);
            stylePreview.getPaint().setTypeface(typeface);
            shaderPreview.setTypeface(typeface);
            shaderPreview.setTextColor(getResources().getColor(R.color.colorAccent));
            shaderPreview.getPaint().setTypeface(typeface);
            shaderPreview.getPaint().setColor(getResources().getColor(R.color.colorAccent));

            shaderPreview.invalidate();
            stylePreview.invalidate();
        }

        // Opacity progress is forwarded as is to the host and applied to both the preview views
        // and their paints. The slider's range comes from the layout.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                listener.updateOpacity(i);
                stylePreview.setAlpha(i);
                shaderPreview.setAlpha(i);
                stylePreview.getPaint().setAlpha(i);
                shaderPreview.getPaint().setAlpha(i);
                shaderPreview.invalidate();
                stylePreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each shadow slider updates only its own field, then reapplies all three fields with
        // shadowColor. So blur 10 after an earlier x offset of 3 and y offset of 0 draws
        // setShadowLayer(10, 3, 0, shadowColor) on both previews.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Slider changes overwrite any shadow a style preset set, because both paths call
                // setShadowLayer on the same previews.
                shadowBlur = i;
                stylePreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.updateShadow(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        xOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                shadowDx = i;
                stylePreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.updateShadow(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        yOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                shadowDy = i;
                stylePreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                stylePreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.getPaint().setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowColor);
                shaderPreview.invalidate();
                stylePreview.invalidate();
                listener.updateShadow(shadowBlur, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The done button closes only the colour panel, and only when it is showing.
        v.findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorPanel.isShown()) {
                    colorPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finds the option icons and labels and gives them colour state lists, so their tint follows
     * each view's state. Below API 21 they keep their layout colours.
     */
    private void bindIconsAndLabels(View v) {
        keyboardLabel = v.findViewById(R.id.txt_keyboard);
        AppCompatImageView keyboardIcon = v.findViewById(R.id.image_keyboard);
        sizeIcon = v.findViewById(R.id.image_size);
        sizeLabel = v.findViewById(R.id.txt_size);
        fontIcon = v.findViewById(R.id.image_font);
        fontLabel = v.findViewById(R.id.txt_font);
        colorIcon = v.findViewById(R.id.image_color);
        colorLabel = v.findViewById(R.id.txt_color);
        shadowIcon = v.findViewById(R.id.image_shadow);
        shadowLabel = v.findViewById(R.id.txt_shadow);
        opacityIcon = v.findViewById(R.id.image_opacity);
        opacityLabel = v.findViewById(R.id.txt_opacity);
        styleIcon = v.findViewById(R.id.image_style);
        styleLabel = v.findViewById(R.id.txt_style);
        shaderIcon = v.findViewById(R.id.image_shader);
        shaderLabel = v.findViewById(R.id.txt_shader);
        curveIcon = v.findViewById(R.id.image_curve);
        curveLabel = v.findViewById(R.id.txt_curve);
        AppCompatImageView fontListArrowRight = v.findViewById(R.id.image_arrow_right);
        AppCompatImageView fontListArrowLeft = v.findViewById(R.id.image_arrow_left);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sizeIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            fontIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            colorIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            shadowIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            opacityIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            styleIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            shaderIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));
            curveIcon.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_icon));

            keyboardLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            sizeLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            fontLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            colorLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            shadowLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            opacityLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            styleLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            shaderLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
            curveLabel.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_art_option_text));
        }
    }

    /**
     * The curve slider shows the curving angle with an offset of 360, because SeekBar progress
     * cannot go below 0.
     */
    private void setupCurveSlider(View view) {
        final SeekBar curveSlider = view.findViewById(R.id.seekbar_curve);
        // Max 720 covers angles -360..360. A restored curve of 90 starts the slider at 450, and
        // moving it to 200 gives an angle of -160.
        curveSlider.setMax(720);
        // Progress is set before the listener is attached, so this starting value, the restored
        // curve in edit mode, fires no callback.
        curveSlider.setProgress(360 + curveValue);

        curveSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0..720 maps to a curving angle of -360..360
                curveValue = i - 360;
                // The angle goes to both previews and then to the host. Nothing here invalidates
                // the previews, so any redraw relies on setCurvingAngle.
                shaderPreview.setCurvingAngle(curveValue);
                stylePreview.setCurvingAngle(curveValue);
                listener.updateCurve(curveValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The text-colour slider picks a base colour, and each change rebuilds the swatch row in the
     * colour panel with shades of that colour.
     */
    private void setupColorSlider(View view) {
        ColorPaletteSeekBar colorPaletteSeekBar = view.findViewById(R.id.colorSlider);
        colorPaletteSeekBar.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int position, int alpha, int color) {
                // The palette is built from the chosen colour and rendered as swatches whose taps
                // reach onColorSelected through this fragment.
                int[] colors = ColorPaletteUtil.getColorPalette(color);
                ItemPopulator.populateColors(getActivity(), (LinearLayout) colorPanel.findViewById(R.id.layout_items),
                        TextArtPropertiesFragment.this, colors);
            }
        });
    }

    /**
     * Font size progress is sent to the host unchanged. The previews are not resized.
     */
    private void setupFontSizeSlider(View v) {
        final SeekBar fontSizeSlider = v.findViewById(R.id.seekbar_font_size);
        // Starts at 50 before the listener is attached, so the host is not told about this
        // starting size.
        fontSizeSlider.setProgress(50);
        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                listener.updateFontSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds the shader texture grid from the first image set and applies a tapped texture to both
     * previews and the host.
     */
    private void setupShaderGrid(View view) {
        GridView colorGrid = view.findViewById(R.id.gridview_color);
        // Added in the same order as the tabs in setupShaderTabs, since tab positions index this
        // list.
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_candy));
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_hot_metal));
        typedArrays.add(getResources().obtainTypedArray(R.array.image_ids_text));
        shaderResourceIds = new ArrayList<>();
        // Any entry that is not a resource falls back to candy1, so the list always has one id per
        // array entry.
        for (int i = 0; i < typedArrays.get(0).length(); i++) {
            shaderResourceIds.add(typedArrays.get(0).getResourceId(i, R.drawable.candy1));
        }
        shaderAdapter = new ShaderAdapter(getActivity(), shaderResourceIds);
        colorGrid.setAdapter(shaderAdapter);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap decodes the full bitmap again. The position indexes shaderResourceIds,
                // so it depends on that list matching the adapter.
                Bitmap shaderBmp = BitmapFactory.decodeResource(getResources(), shaderResourceIds.get(i));
                // MIRROR tiling repeats the image flipped in both directions, so text larger than
                // the image is still fully filled.
                BitmapShader shader = new BitmapShader(shaderBmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                shaderPreview.getPaint().setShader(shader);
                shaderPreview.invalidate();
                stylePreview.getPaint().setShader(shader);
                stylePreview.invalidate();
                // The same shader object is given to both previews and the host.
                listener.updateShader(shader);
            }
        });
    }

    /**
     * Icons for the seven style presets, shown in the style list. Their order matches the cases in
     * applyTextStyle.
     */
    private int[] textStylesRes;
    /**
     * Display names in the same order as textStylesRes. Both arrays are passed together to
     * populateTextStyles.
     */
    private String[] textStylesNames;

    /**
     * Builds the style preset list and the shadow-colour swatches that go with it. Both lead to
     * applyTextStyle on the previews and then to a call on the host.
     */
    private void setupTextStyles(View view) {
        textStylesRes = new int[]{
                R.mipmap.soft_shadow,
                R.mipmap.soft_shadow_below,
                R.mipmap.glowing_text1,
                R.mipmap.glowing_text2,
                R.mipmap.spooky_text1,
                R.mipmap.spooky_text2,
                R.mipmap.outer_shadow
        };
        textStylesNames = new String[]{
                "Soft Shadow",
                "Soft Shadow Below",
                "Glowing Text 1",
                "Glowing Text 2",
                "Spooky Text 1",
                "Spooky Text 2",
                "Outer Shadow"
        };
        final View textStylesLayout = view.findViewById(R.id.view_text_style_list);
        final View shadowColorLayout = view.findViewById(R.id.view_colors_text_style);
        LinearLayout itemLayout = textStylesLayout.findViewById(R.id.layout_items);
        ItemPopulator.populateTextStyles(getActivity(), itemLayout, new TextStyleListener() {
            @Override
            public void onTextStyleSelected(int position) {
                // The previews are updated first and then the host gets the same position, so both
                // use the same preset.
                applyTextStyle(position);
                listener.updateTextStyle(position);
            }
        }, textStylesRes, textStylesNames);

        // A second colour slider, inside the style panel, whose swatches set the shadow colour
        // rather than the text colour.
        ColorPaletteSeekBar colorPaletteSeekBar = view.findViewById(R.id.colorSliderTextStyle);
        colorPaletteSeekBar.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int position, int alpha, int color) {
                int[] colors = ColorPaletteUtil.getColorPalette(color);
                // The swatches get their own TextArtSelectionListener, so taps here change the
                // shadow colour and do not reach this fragment's onColorSelected. The font
                // callback is not used by swatches.
                ItemPopulator.populateColors(getActivity(), (LinearLayout) shadowColorLayout.findViewById(R.id.layout_items),
                        new TextArtSelectionListener() {
                            @Override
                            public void onColorSelected(int color) {
                                // The new colour is stored before reapplying the current preset,
                                // because applyTextStyle reads shadowColor.
                                shadowColor = color;
                                applyTextStyle(selectedTextStyle);
                                listener.updateShadowColor(shadowColor);
                            }

                            @Override
                            public void onFontSelected(String path) {

                            }
                        }, colors);
            }
        });
    }

    /**
     * Adds three shader tabs in the same order as typedArrays, then fills the grid.
     */
    private void setupShaderTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout_shader);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.tab_candy);
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.tab_hotmetal);
        tabLayout.addTab(tab2);
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(R.string.tab_text);
        tabLayout.addTab(tab3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The grid is filled with the first set before the tab listener is attached, so any
        // selection while tabs are added makes no callback.
        setupShaderGrid(view);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                shaderResourceIds = new ArrayList<>();
                // The value of getPosition() indexes typedArrays, so it must stay in 0..2 while there are
                // three tabs. A fresh list is built rather than cleared in place. The item click
                // handler reads this field, so a click always resolves against the current tab's
                // ids.
                for (int j = 0; j < typedArrays.get(tab.getPosition()).length(); j++) {
                    shaderResourceIds.add(typedArrays.get(tab.getPosition()).getResourceId(j, R.drawable.candy1));
                }
                // The adapter gets the same list object that the click handler reads.
                shaderAdapter.setItems(shaderResourceIds);
                shaderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Clears the selected state of all nine option buttons. Every onClick branch calls this first,
     * so at most one option looks selected.
     */
    private void deselectAllOptions() {
        fontOption.setSelected(false);
        editTextOption.setSelected(false);
        textColorOption.setSelected(false);
        shadowOption.setSelected(false);
        opacityOption.setSelected(false);
        shaderOption.setSelected(false);
        styleOption.setSelected(false);
        curveOption.setSelected(false);
        sizeOption.setSelected(false);
    }

    /**
     * Applies preset pos to both previews' paints and views, using shadowColor for the shadow. It
     * records pos so a later shadow-colour pick can reapply it. The shadow slider fields are left
     * as they are.
     */
    private void applyTextStyle(int pos) {
        selectedTextStyle = pos;
        // Presets 0 and 1 are small offset shadows: 1 moves the shadow up with dy -3. Presets 2, 3
        // and 6 are centred glows of blur 10, 15 and 20. Presets 4 and 5 blur with an offset.
        switch (pos) {
            case 0:
                stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                stylePreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderPreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;

            case 1:
                stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, -3.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, -3.0F, shadowColor);
                stylePreview.setShadowLayer(1.5f, 3.0f, -3.0F, shadowColor);
                shaderPreview.setShadowLayer(1.5f, 3.0f, -3.0F, shadowColor);
                break;

            case 2:
                stylePreview.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                shaderPreview.getPaint().setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                stylePreview.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                shaderPreview.setShadowLayer(10.0f, 0.0f, 0.0f, shadowColor);
                break;

            case 3:
                stylePreview.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                shaderPreview.getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                stylePreview.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                shaderPreview.setShadowLayer(15.0f, 0.0f, 0.0f, shadowColor);
                break;

            case 4:
                stylePreview.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                shaderPreview.getPaint().setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                stylePreview.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                shaderPreview.setShadowLayer(4.0f, 1.0f, 1.0f, shadowColor);
                break;

            case 5:
                stylePreview.getPaint().setShadowLayer(7.0f, 5.0f, 9.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(7.0f, 5.0f, 9.0F, shadowColor);
                stylePreview.setShadowLayer(7.0f, 5.0f, 9.0F, shadowColor);
                shaderPreview.setShadowLayer(7.0f, 5.0f, 9.0F, shadowColor);
                break;

            case 6:
                stylePreview.getPaint().setShadowLayer(20.0f, 0.0f, 0.0F, shadowColor);
                shaderPreview.getPaint().setShadowLayer(20.0f, 0.0f, 0.0F, shadowColor);
                stylePreview.setShadowLayer(20.0f, 0.0f, 0.0F, shadowColor);
                shaderPreview.setShadowLayer(20.0f, 0.0f, 0.0F, shadowColor);
                break;

            // Any position outside 0..6 falls back to the same shadow as preset 0.
            default:
                stylePreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderPreview.getPaint().setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                stylePreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                shaderPreview.setShadowLayer(1.5f, 3.0f, 3.0f, shadowColor);
                break;
        }

        stylePreview.invalidate();
        shaderPreview.invalidate();
    }

    /**
     * Puts the saved values from setInitialValues onto the sliders and both previews. It runs in
     * initViews before the slider listeners are attached, so these setProgress calls send nothing
     * to the host.
     */
    private void restoreSavedState() {
        opacitySeekBar.setProgress(opacityValue);
        // Float values are truncated to int, for example a blur of 2.7 sets progress 2.
        blurSeekBar.setProgress((int) blurValue);
        xOffsetSeekBar.setProgress((int) xOffsetValue);
        yOffsetSeekBar.setProgress((int) yOffsetValue);
        // Each shadow slider re-sends all three values, so they start from the restored ones.
        shadowBlur = blurSeekBar.getProgress();
        shadowDx = xOffsetSeekBar.getProgress();
        shadowDy = yOffsetSeekBar.getProgress();
        // sourcePaint must be set here, or these reads throw. Its shader, which may be null, is
        // copied too.
        stylePreview.getPaint().setColor(sourcePaint.getColor());
        stylePreview.setTextColor(sourcePaint.getColor());
        stylePreview.setTypeface(sourcePaint.getTypeface());
        stylePreview.getPaint().setTypeface(sourcePaint.getTypeface());
        // The preview shadow uses the unrounded float values rather than the slider progress.
        stylePreview.setShadowLayer(blurValue, xOffsetValue, yOffsetValue, shadowColor);
        stylePreview.setAlpha(sourcePaint.getAlpha());
        stylePreview.getPaint().setAlpha(sourcePaint.getAlpha());
        stylePreview.getPaint().setShader(sourcePaint.getShader());

        shaderPreview.getPaint().setColor(sourcePaint.getColor());
        shaderPreview.setTextColor(sourcePaint.getColor());
        shaderPreview.setTypeface(sourcePaint.getTypeface());
        shaderPreview.getPaint().setTypeface(sourcePaint.getTypeface());
        shaderPreview.setShadowLayer(blurValue, xOffsetValue, yOffsetValue, shadowColor);
        shaderPreview.setAlpha(sourcePaint.getAlpha());
        shaderPreview.getPaint().setAlpha(sourcePaint.getAlpha());
        shaderPreview.getPaint().setShader(sourcePaint.getShader());
        // Applies the restored angle that setupCurveSlider already showed on the slider.
        shaderPreview.setCurvingAngle(curveValue);
        stylePreview.setCurvingAngle(curveValue);
        shaderPreview.invalidate();
        stylePreview.invalidate();
    }

    /**
     * Reads the edit flag before initViews, because initViews uses it to choose between restoring
     * and defaults.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When getArguments() is null, editMode stays false and the defaults are used instead of restored
        // values.
        if (getArguments() != null) {
            editMode = getArguments().getBoolean("isEditMode");
        }
        initViews(view);
        // Runs the edit-text option once the view is ready, so the host's text editor opens as
        // soon as the panel appears.
        onClick(editTextOption);
    }

    /**
     * Closes at most one panel per back press, taking the first visible one in the order checked
     * below. It returns false when none is showing, so the caller can handle back itself. Option
     * selection is cleared in both cases.
     */
    public boolean handleBackPress() {
        deselectAllOptions();
        // isShown is true only when the panel and all its ancestors are visible.
        if (shaderPanel.isShown()) {
            shaderPanel.setVisibility(View.GONE);
        } else if (stylePanel.isShown()) {
            stylePanel.setVisibility(View.GONE);
        } else if (curveView.isShown()) {
            curveView.setVisibility(View.GONE);
        } else if (fontPanel.isShown()) {
            fontPanel.setVisibility(View.GONE);
        } else if (colorPanel.isShown()) {
            colorPanel.setVisibility(View.GONE);
        } else if (shadowPanel.isShown()) {
            shadowPanel.setVisibility(View.GONE);
        } else if (opacityPanel.isShown()) {
            opacityPanel.setVisibility(View.GONE);
        } else if (sizePanel.isShown()) {
            sizePanel.setVisibility(View.GONE);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stores the values that edit mode restores. It must be called before the view is created,
     * because restoreSavedState runs during onViewCreated. The shadow colour is used straight away
     * by any later preset or slider.
     */
    public void setInitialValues(int opacity, float blur, float xOffset, float yOffset,
                                 int shadowColor, int curve, Paint source) {
        this.opacityValue = opacity;
        this.blurValue = blur;
        this.xOffsetValue = xOffset;
        this.yOffsetValue = yOffset;
        this.shadowColor = shadowColor;
        this.sourcePaint = source;
        this.curveValue = curve;
    }

    /**
     * Only stored here. It reaches a preview the next time the shader or style panel is opened.
     */
    public void setPreviewText(String text) {
        this.previewText = text;
    }

    /**
     * Called by the text-colour swatches. It removes any shader from both previews so the solid
     * colour shows, then sends the colour to the host.
     */
    @Override
    public void onColorSelected(int color) {
        // A texture shader would otherwise override the paint colour, so text colour and shader
        // exclude each other on the previews.
        shaderPreview.getPaint().setShader(null);
        shaderPreview.getPaint().setColor(color);
        shaderPreview.setTextColor(color);
        stylePreview.getPaint().setShader(null);
        stylePreview.setTextColor(color);
        stylePreview.getPaint().setColor(color);
        stylePreview.invalidate();
        shaderPreview.invalidate();
        listener.updateColor(color);
    }

    /**
     * Called by the font list with the chosen path. The typeface is loaded once and given to both
     * previews and the host.
     */
    @Override
    public void onFontSelected(String fontPath) {
        Typeface typeface = FontLoader.loadTypeface(getActivity(), fontPath);
        shaderPreview.setTypeface(typeface);
        stylePreview.setTypeface(typeface);
        shaderPreview.getPaint().setTypeface(typeface);
        stylePreview.getPaint().setTypeface(typeface);
        shaderPreview.invalidate();
        stylePreview.invalidate();
        listener.updateTypeface(typeface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with attachToRoot false, since the fragment framework adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_text_art_properties, container, false);
    }

    /**
     * Recycles each typed array from setupShaderGrid and empties the list, so a new view does not
     * add to recycled arrays.
     */
    @Override
    public void onDestroyView() {
        // setupShaderGrid obtains the arrays again when the view is created anew.
        for (TypedArray typedArray : typedArrays) {
            typedArray.recycle();
        }
        typedArrays.clear();
        super.onDestroyView();
    }

    /**
     * Handles every option button. A panel option hides the other panels and shows its own panel,
     * or hides it when it was already showing, marking the option selected only when it opens.
     */
    @Override
    public void onClick(View view) {
        // Tapping the same option twice closes its panel and leaves no option selected.
        if (view.getId() == R.id.ll_size_option) {
            deselectAllOptions();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            if (sizePanel.isShown()) {
                sizePanel.setVisibility(View.GONE);
            } else {
                sizeOption.setSelected(true);
                sizePanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.ll_shader_option) {
            // The shader and style previews get the current preview text when their panels open.
            deselectAllOptions();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            if (shaderPanel.isShown()) {
                shaderPanel.setVisibility(View.GONE);
            } else {
                shaderOption.setSelected(true);
                shaderPreview.setText(previewText);
                shaderPanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.ll_style_option) {
            deselectAllOptions();
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            if (stylePanel.isShown()) {
                stylePanel.setVisibility(View.GONE);
            } else {
                styleOption.setSelected(true);
                stylePreview.setText(previewText);
                stylePanel.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.ll_curve) {
            // In this and the later branches the option's own panel is toggled before the others
            // are hidden. The result is the same, because isShown reads only that panel.
            deselectAllOptions();

            if (curveView.isShown()) {
                curveView.setVisibility(View.GONE);
            } else {
                curveOption.setSelected(true);
                curveView.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_edit_text) {
            // The edit-text option opens no panel and leaves the visible panels as they are. It
            // only deselects the options and asks the host to open its editor.
            deselectAllOptions();
            listener.openTextEditor();
        } else if (view.getId() == R.id.ll_font) {
            deselectAllOptions();

            if (fontPanel.isShown()) {
                fontPanel.setVisibility(View.GONE);
            } else {
                fontOption.setSelected(true);
                fontPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);

        } else if (view.getId() == R.id.ll_text_color) {
            deselectAllOptions();

            if (colorPanel.isShown()) {
                colorPanel.setVisibility(View.GONE);
            } else {
                textColorOption.setSelected(true);
                colorPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_shadow) {
            deselectAllOptions();

            if (shadowPanel.isShown()) {
                shadowPanel.setVisibility(View.GONE);
            } else {
                shadowOption.setSelected(true);
                shadowPanel.setVisibility(View.VISIBLE);
            }
            opacityPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ll_opacity) {
            deselectAllOptions();

            if (opacityPanel.isShown()) {
                opacityPanel.setVisibility(View.GONE);
            } else {
                opacityOption.setSelected(true);
                opacityPanel.setVisibility(View.VISIBLE);
            }
            fontPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.GONE);
            shaderPanel.setVisibility(View.GONE);
            curveView.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        }
    }


    /**
     * Must be implemented by the host activity, which initViews casts to this type. Each method
     * receives a value from one control once it has been applied to the previews.
     */
    public interface TextArtListener {
        /**
         * Raw progress of the font size slider, starting at 50.
         */
        void updateFontSize(int size);

        /**
         * Blur and offsets come from the shadow sliders as 0..25 each, sent with the current
         * shadow colour.
         */
        void updateShadow(float blur, float dx, float dy, int shadowColor);

        /**
         * Curving angle in -360..360, already shifted back from the slider's 0..720.
         */
        void updateCurve(int value);

        void openTextEditor();

        /**
         * A bitmap shader with MIRROR tiling built from the tapped grid image.
         */
        void updateShader(Shader shader);

        void updateTypeface(Typeface typeface);

        /**
         * Preset position as reported by the style list, the same value applyTextStyle used.
         */
        void updateTextStyle(int mode);

        void updateColor(int color);

        /**
         * Raw progress of the opacity slider.
         */
        void updateOpacity(int opacity);

        /**
         * Sent after the current preset has been reapplied with this colour.
         */
        void updateShadowColor(int shadowColor);
    }
}
