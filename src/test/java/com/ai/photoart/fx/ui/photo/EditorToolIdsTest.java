/*
 * Checks StyleBusinessHelper.getTitleText on the TOOL constants of four editor panels, against the
 * app's string resources, and on two business values, against fixed English words.
 */
package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.business.BusinessTypes;

import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.editor.view.AdjustPageScrollView;
import com.ai.photoart.fx.ui.photo.editor.view.TextPageScrollView;
import com.generator.art.ai.R;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.poster.view.PosterStyleScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's tool ids are hidden strings: each panel's id must still name its own tool, not the first one; a
 * tool's name with no title of its own reads as words.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolIdsTest {

    @Test
    public void eachPanelIdNamesItsOwnTool() {
        Context context = RuntimeEnvironment.getApplication();
        // Each panel's TOOL must resolve to its own title; two constants resolving to the same
        // title would fail one of these checks.
        assertEquals(context.getString(R.string.adjust), StyleBusinessHelper.getTitleText(context, AdjustPageScrollView.TOOL));
        assertEquals(context.getString(R.string.text), StyleBusinessHelper.getTitleText(context, TextPageScrollView.TOOL));
        assertEquals(context.getString(R.string.sticker), StyleBusinessHelper.getTitleText(context, StickerPageScrollView.TOOL));
        assertEquals(context.getString(R.string.template), StyleBusinessHelper.getTitleText(context, PosterStyleScrollView.TOOL));
    }

    /** A tool without a title of its own (the editor's upscale, the save screen's remove background) reads as words. */
    @Test
    public void aToolWithoutItsOwnTitleReadsAsWords() {
        Context context = RuntimeEnvironment.getApplication();
        // Compared with literal English text, since these tools have no title resource to compare
        // with.
        assertEquals("Upscale", StyleBusinessHelper.getTitleText(context, BusinessTypes.UPSCALE.getValue()));
        assertEquals("Remove Background", StyleBusinessHelper.getTitleText(context, BusinessTypes.REMOVE_BACKGROUND.getValue()));
    }
}
