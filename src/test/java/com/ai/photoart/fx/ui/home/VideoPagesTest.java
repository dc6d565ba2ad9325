/*
 * Robolectric end-to-end tests that drive the Creation tab's AI video pages, its Discover list and
 * the chat screen through real view clicks. They follow each created task through
 * TaskProcessActivity and TaskResultActivity and then read the request parameters the backend
 * recorded for it. Every test begins in openCreation, directly or through openPage, which logs in,
 * sets the paid state and credits, loads the style config and builds MainActivity into main.
 * chooseNewAsset, followTask and result delivery all reuse main afterwards. Timing rests on
 * waitFor, which polls a condition while idling the main looper in 100 ms steps, and on
 * nextStarted, which pops started intents in the order they were opened.
 */
package com.ai.photoart.fx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.ui.AssetLibraryDialogFragment;
import com.ai.photoart.fx.asset.ui.adapter.AssetPagingAdapter;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.contract.chain.VideoSelectTrimChainTest;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.BillingCreditsActivity;
import com.ai.photoart.fx.ui.billing.BillingIntroActivity;
import com.ai.photoart.fx.ui.custom.basic.AudioSelectActivity;
import com.ai.photoart.fx.ui.custom.basic.VideoSelectActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.dialog.TaskProcessDialogFragment;
import com.ai.photoart.fx.ui.home.adapter.MultiRefUploadAdapter;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.TaskResultActivity;
import com.ai.photoart.fx.ui.text2video.ChatToGenerateActivity;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.model.TaskInfo;
import app.business.BusinessTypes;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import status.AssetStatusMapper;

/**
 * The video pages of the Creation tab walked as a user would, from MainActivity against the backend stand-in:
 * the app logs its user in, the test's call on the stand-in makes that user paid and gives credits, then the
 * page's own views are clicked, the task is followed to its result, and the request the stand-in got is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPagesTest {

    /**
     * The application context, used for app settings, media data sources and the files the tests
     * write.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Assigned by openCreation and replaced when a test rebuilds the activity from a new intent.
     * chooseNewAsset delivers picker results to it and followTask reads its credit view, so it
     * must be set before either runs.
     */
    private MainActivity main;
    /** The assets the test has chosen so far. */
    private final List<String> chosen = new ArrayList<>();

    /**
     * StandinAccess.stopWhatTheAppLeftRunning is called after every test, whether it passed or
     * failed, so whatever the app left running is stopped before the next test builds its own
     * activities.
     */
    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    /**
     * The order matters: the first tap must happen while the user is still free, and only then is
     * the same page's user made paid without credits.
     */
    @Test
    public void textToVideo_freeUserSeesThePaywall_paidUserWithoutCreditsTheCreditsScreen() throws Exception {
        // A free user with 0 credits, so generating must open a billing screen instead of creating
        // a task.
        Fragment page = openPage(false, 0, BusinessTypes.TEXT_TO_VIDEO, HomeSeedanceText2VideoFragment.class);
        View generate = page.getView().findViewById(R.id.change_origin_button);
        // getCurrent returns the drawable for the background's present state. It is captured
        // before any prompt exists so the later check can compare the two by identity.
        Drawable disabledGround = generate.getBackground().getCurrent();
        typePrompt(page.getView(), "a red fox running through snow");

        // tap waits until the view is enabled, so this tap also shows that typing the prompt
        // enabled the button.
        tap(page.getView().findViewById(R.id.change_origin_button));
        // enabled by the prompt, Generate no longer shows its disabled ground
        assertNotSame(disabledGround, generate.getBackground().getCurrent());
        assertEquals(BillingIntroActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The page is not rebuilt; only the backend user changes to paid with 0 credits, so the
        // same tap must now lead to BillingCreditsActivity instead of the intro.
        StandinAccess.appLoginThenSet(true, 0);
        tap(page.getView().findViewById(R.id.change_origin_button));
        assertEquals(BillingCreditsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void textToVideo_generationRefusedForCredits_closingItsDialogLeavesNoLoading() throws Exception {
        // The page opens with 100 credits, so its price quote allows Generate. The balance is then
        // cut to 0 on the server for the logged-in uid, so only the server refuses the request.
        Fragment page = openPage(true, 100, BusinessTypes.TEXT_TO_VIDEO, HomeSeedanceText2VideoFragment.class);
        typePrompt(page.getView(), "a red fox running through snow");
        BackendServer server = StandinAccess.server();
        server.setCredits(server.currentUid(), 0); // spent elsewhere meanwhile

        tap(page.getView().findViewById(R.id.change_origin_button));
        // The refusal opens the credits screen first, and the retry dialog appears afterwards
        // among the page's child fragments.
        assertEquals(BillingCreditsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A one-element array lets the lambda hand back the dialog it found.
        CommonDialogFragment[] retry = new CommonDialogFragment[1];
        waitFor(() -> (retry[0] = find(page.getChildFragmentManager(), CommonDialogFragment.class)) != null, 20);
        // the retry dialog closed by back, neither Retry nor Cancel: no loading is left over the page
        retry[0].getDialog().onBackPressed();
        idle();
        // find only returns resumed fragments, so a loading dialog that was dismissed reads as
        // null here.
        assertNull(find(page.getChildFragmentManager(), CommonLoadingDialogFragment.class));
    }

    @Test
    public void textToVideo_promptAssistantFillsThePrompt_taskReachesItsResult() throws Exception {
        Fragment page = openPage(true, 100, BusinessTypes.TEXT_TO_VIDEO, HomeSeedanceText2VideoFragment.class);
        // btn_assistant opens PromptAssistantDialogFragment as a child of the page.
        tap(page.getView().findViewById(R.id.btn_assistant));
        PromptAssistantDialogFragment assistant = find(page.getChildFragmentManager(), PromptAssistantDialogFragment.class);
        // typePrompt searches the dialog's own view, so the dialog's et_prompt is filled, not the
        // page's.
        typePrompt(assistant.getView(), "fox");
        // The suggestions arrive asynchronously, which is why the next step waits for tv_prompt1
        // to become visible and hold text.
        assistant.getView().findViewById(R.id.btn_confirm).performClick();
        TextView answer = assistant.getView().findViewById(R.id.tv_prompt1);
        waitFor(() -> answer.getVisibility() == View.VISIBLE && answer.getText().length() > 0, 20);
        String suggested = answer.getText().toString();
        // Clicking the suggestion copies it into the page's prompt, as the following assertion
        // checks.
        answer.performClick();
        idle();
        assertEquals(suggested, ((TextView) page.getView().findViewById(R.id.et_prompt)).getText().toString());
        // the duration label reads the seconds of the chosen duration
        assertEquals("5s", ((TextView) page.getView().findViewById(R.id.boost_button)).getText().toString());

        tap(page.getView().findViewById(R.id.change_origin_button));
        TaskInfo task = followTask(BusinessTypes.SEEDANCE_TEXT_TO_VIDEO);
        // The suggestion must reach the backend unchanged inside the request parameters; the
        // message argument prints them if the check fails.
        assertTrue(task.getRequestParams(), task.getRequestParams().contains(suggested));
    }

    @Test
    public void textToVideo_modelsOfferedChangedWhileAwayFromThePage_itsSettingsOpenOnAnOfferedModel() throws Exception {
        Fragment page = openPage(true, 100, BusinessTypes.TEXT_TO_VIDEO, HomeSeedanceText2VideoFragment.class);
        // meanwhile the config offers the page another model than the one it holds
        PhotoStyleBusiness entry = StyleRepository.getInstance().findBusinessOf(BusinessTypes.SEEDANCE_TEXT_TO_VIDEO);
        String offered = entry.getExtraConfig();
        // The replacement only takes effect if the config holds exactly that text. Otherwise the
        // model stays the same and the final assertion fails.
        entry.setExtraConfig(offered.replace("\"model\":\"seedance\"", "\"model\":\"seedance_pro\""));
        try {
            // one tab at a time on to the third, which drops the page (its state kept), and back
            TabLayout tabs = find(main.getSupportFragmentManager(), HomeSeedanceFragment.class).getView().findViewById(R.id.tabLayout);
            // The tabs are clicked in the order 1, 2, 0, with the looper idled after each click.
            for (int tab : new int[]{1, 2, 0}) {
                tabs.getTabAt(tab).view.performClick();
                idle();
            }
            // The page is looked up again because the earlier reference can be an instance that
            // was dropped. find returns the one that is resumed now.
            page = find(main.getSupportFragmentManager(), HomeSeedanceText2VideoFragment.class);
            // Clicking boost_button on this page opens ModelConfigDialog, which the next lines
            // check.
            page.getView().findViewById(R.id.boost_button).performClick();
            idle();
            assertTrue(find(page.getChildFragmentManager(), ModelConfigDialog.class).getView().isShown());
            // The page's generateModel field must now name the offered model, not the seedance
            // model it held before.
            assertEquals("seedance_pro", ((HomeSeedanceText2VideoFragment) page).generateModel.getOutputConfig().getModel());
        } finally {
            entry.setExtraConfig(offered);
        }
    }

    @Test
    public void videoPages_templateWithAModelOpenedWhenTheConfigHasNoEntryForThePage_fillsItsPrompt() throws Exception {
        openCreation(true, 100);
        // the config the app holds offers none of the pages, so none has models to choose from
        List<PhotoStyleBusiness> entries = StyleRepository.getInstance().getGlobalConfig().getMainConfig();
        List<PhotoStyleBusiness> pages = Arrays.asList(StyleRepository.getInstance().findBusinessOf(BusinessTypes.SEEDANCE_TEXT_TO_VIDEO),
                StyleRepository.getInstance().findBusinessOf(BusinessTypes.SEEDANCE_IMAGE_TO_VIDEO),
                StyleRepository.getInstance().findBusinessOf(BusinessTypes.SEEDANCE_FIRST_LAST_FRAME),
                StyleRepository.getInstance().findBusinessOf(BusinessTypes.SEEDANCE_MULTI_REF));
        // Both lists are in the same order and indexOf(type) serves both of them: it picks the
        // page's business and also the tab index, so index 0 is text, 1 image, 2 first/last frame
        // and 3 multi-reference.
        List<Class<?>> types = Arrays.asList(HomeSeedanceText2VideoFragment.class, HomeSeedanceImg2VideoFragment.class,
                HomeSeedanceFirstLastFrameFragment.class, HomeSeedanceMultiRefFragment.class);
        entries.removeAll(pages);
        try {
            for (Class<?> type : types) {
                PhotoStyleRecommend template = new PhotoStyleRecommend();
                template.setBusinessType(pages.get(types.indexOf(type)).getBusinessType());
                template.setPrompt("a lighthouse in a storm");
                // The template carries its own model and resolution, so the page has a model to
                // use even though the config offers none.
                template.setExtraConfig("{\"model\":\"seedance\",\"resolution\":\"480p\"}");
                // the app opened again on its Creation tab with the template, as the intro opens it
                MainActivity.startWithTabAndRecommend(main, AdStatus.obtainDefaults(), TabCategory.CREATION, template);
                // The intent that startWithTabAndRecommend started from the old activity is popped
                // and used to build a new MainActivity, which replaces main.
                main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
                idle();
                HomeSeedanceFragment seedance = find(main.getSupportFragmentManager(), HomeSeedanceFragment.class);
                // the page's own tab, where the template waits for it
                ((TabLayout) seedance.getView().findViewById(R.id.tabLayout)).getTabAt(types.indexOf(type)).view.performClick();
                idle();
                // Only the Seedance fragment's direct children are searched. findFirst().get()
                // throws if no child of that type exists.
                Fragment page = seedance.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
                assertEquals("a lighthouse in a storm", ((TextView) page.getView().findViewById(R.id.et_prompt)).getText().toString());
            }
        } finally {
            entries.addAll(pages);
        }
    }

    @Test
    public void imageToVideo_photoUploadedThroughTheAssetDialogReachesItsTaskAsTheChosenAsset() throws Exception {
        Fragment page = openPage(true, 100, BusinessTypes.IMAGE_TO_VIDEO, HomeSeedanceImg2VideoFragment.class);
        // On this page the view with id business is the add target that opens the asset library.
        String asset = chooseNewAsset(page, page.getView().findViewById(R.id.business));
        typePrompt(page.getView(), "make the photo wave");

        tap(page.getView().findViewById(R.id.custom_button));
        TaskInfo task = followTask(BusinessTypes.SEEDANCE_IMAGE_TO_VIDEO);
        // The chosen asset id must appear in the request with ASSET_PREFIX in front of it.
        assertTrue(task.getRequestParams(), task.getRequestParams().contains(ChatToGenerateViewModel.ASSET_PREFIX + asset));
    }

    @Test
    public void firstLastFrame_twoUploadedPhotosOnceSwappedReachTheirTask() throws Exception {
        Fragment page = openPage(true, 100, BusinessTypes.FIRST_LAST_FRAME, HomeSeedanceFirstLastFrameFragment.class);
        String first = chooseNewAsset(page, page.getView().findViewById(R.id.ly_empty_first));
        String last = chooseNewAsset(page, page.getView().findViewById(R.id.ly_empty_last));
        // btn_switch swaps the two frames, so the last photo becomes the first frame.
        page.getView().findViewById(R.id.btn_switch).performClick();
        typePrompt(page.getView(), "morph from first to last");

        tap(page.getView().findViewById(R.id.btnGenerate));
        String params = followTask(BusinessTypes.SEEDANCE_FIRST_LAST_FRAME).getRequestParams();
        int swappedFirst = params.indexOf(ChatToGenerateViewModel.ASSET_PREFIX + last);
        // The check passes only when the last photo's reference is present and comes first. For
        // example, with last at index 40 and first at 90 it passes; without the swap, first would
        // sit earlier and the check fails, and a missing reference gives -1, which also fails.
        assertTrue(params, swappedFirst >= 0 && swappedFirst < params.indexOf(ChatToGenerateViewModel.ASSET_PREFIX + first));
    }

    @Test
    public void multiReference_twoReferencesAddedFromThePageAndMentionedReachTheirTask() throws Exception {
        Fragment page = openPage(true, 100, BusinessTypes.MULTI_REFERENCE, HomeSeedanceMultiRefFragment.class);
        // with no reference yet the page offers its add tiles (image first)
        RecyclerView tiles = page.getView().findViewById(R.id.reward_inters_cancel_button);
        String first = chooseNewAsset(page, tiles.getChildAt(0).findViewById(R.id.layout_add_type));
        // Idling lets the tile list rebind after the first reference before its first child is
        // clicked again.
        idle();
        String second = chooseNewAsset(page, tiles.getChildAt(0).findViewById(R.id.layout_add_type));
        EditText prompt = page.getView().findViewById(R.id.et_prompt);
        ViewGroup mentions = page.getView().findViewById(R.id.back_button);
        // Typing "@" brings up the mention choices inside the back_button group. Child 0 mentions
        // the first reference and child 1 the second.
        prompt.append("@");
        idle();
        mentions.getChildAt(0).performClick();
        prompt.append("dances with @");
        idle();
        mentions.getChildAt(1).performClick();
        idle();
        // The prompt text as it stands after both mentions, trimmed, is what the request must
        // contain.
        String mentioned = prompt.getText().toString().trim();

        tap(page.getView().findViewById(R.id.image_editor_button));
        String params = followTask(BusinessTypes.SEEDANCE_MULTI_REF).getRequestParams();
        assertTrue(params, params.contains(ChatToGenerateViewModel.ASSET_PREFIX + first)
                && params.contains(ChatToGenerateViewModel.ASSET_PREFIX + second) && params.contains(mentioned.replace("@Image", "@image")));
    }

    @Test
    public void multiReference_trimmedVideoAndAudioGoIntoTheLibraryAndTheTaskAsReferences() throws Exception {
        // VideoSelectTrimChainTest.feedGallery supplies the gallery's video clip, which Media
        // serves through its Gallery base.
        VideoSelectTrimChainTest.feedGallery();
        Robolectric.setupContentProvider(Media.class, "media");
        // Id 8 matches the single audio row that Media.query returns.
        Uri voice = Uri.parse("content://media/external/audio/media/8");
        // The metadata retriever reports a 10000 ms duration for the recording.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, voice), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // MediaExtractor sees one raw audio track at 8000 Hz with 1 channel, whose data is the wav
        // bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, voice, null), MediaFormat.createAudioFormat("audio/raw", 8000, 1), wav());
        Fragment page = openPage(true, 100, BusinessTypes.MULTI_REFERENCE, HomeSeedanceMultiRefFragment.class);
        // the add tiles: image, video, audio
        RecyclerView tiles = page.getView().findViewById(R.id.reward_inters_cancel_button);
        // Tile 1 adds video: it picks from rv_media and exports with btn_export.
        String video = chooseNewAsset(page, tiles.getChildAt(1).findViewById(R.id.layout_add_type),
                pick -> pickAndTrim(pick, VideoSelectActivity.class, R.id.rv_media, R.id.btn_export));
        // Tile 2 adds audio: it picks from audio_recycler_view and continues with btn_continue.
        String audio = chooseNewAsset(page, tiles.getChildAt(2).findViewById(R.id.layout_add_type),
                pick -> pickAndTrim(pick, AudioSelectActivity.class, R.id.audio_recycler_view, R.id.btn_continue));

        // The adapter's items follow the order they were added, so the video comes first and the
        // audio second, each with its path as ASSET_PREFIX plus its asset id.
        List<MultiRefItem> references = ((MultiRefUploadAdapter) tiles.getAdapter()).getItems();
        assertEquals(2, references.size());
        assertEquals(MediaType.VIDEO, references.get(0).getMediaType());
        assertEquals(ChatToGenerateViewModel.ASSET_PREFIX + video, references.get(0).getFilePath());
        assertEquals(MediaType.AUDIO, references.get(1).getMediaType());
        assertEquals(ChatToGenerateViewModel.ASSET_PREFIX + audio, references.get(1).getFilePath());
        // and Generate carries both to the task
        typePrompt(page.getView(), "a dance to this tune");
        tap(page.getView().findViewById(R.id.image_editor_button));
        String params = followTask(BusinessTypes.SEEDANCE_MULTI_REF).getRequestParams();
        assertTrue(params, params.contains(ChatToGenerateViewModel.ASSET_PREFIX + video)
                && params.contains(ChatToGenerateViewModel.ASSET_PREFIX + audio));
    }

    @Test
    public void discover_chatToGenerateCreatesAVideoTaskThatReachesItsResult() throws Exception {
        HomeCreationFragment creation = openCreation(true, 100);
        ((TabLayout) creation.getView().findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        idle();
        View discover = find(creation.getChildFragmentManager(), HomeDiscoverFragment.class).getView();
        // the list's rows are drawn as Discover cards; a row's try-it opens its template
        View[] tryIt = new View[1];
        // findViewById returns the first btn_try_prompt under the list. A height above 0 means
        // that row has been laid out, so the click lands on a drawn card.
        waitFor(() -> (tryIt[0] = discover.findViewById(R.id.recycler_view).findViewById(R.id.btn_try_prompt)) != null
                && tryIt[0].getHeight() > 0, 10);
        tryIt[0].performClick();
        // The try-it intent is popped but never built; only the chat screen opened next is driven.
        assertEquals(PhotoToVideoUploadActivity.class.getName(), nextStarted().getComponent().getClassName());
        discover.findViewById(R.id.ly_input).performClick();
        Intent chatIntent = nextStarted();
        ChatToGenerateActivity chat = Robolectric.buildActivity(ChatToGenerateActivity.class, chatIntent).setup().get();
        typePrompt(chat.getWindow().getDecorView(), "a paper boat on a river");

        tap(chat.findViewById(R.id.custom_button));
        // Chat generation is expected to create a plain TEXT_TO_VIDEO task, not one of the
        // Seedance businesses.
        TaskInfo task = followTask(BusinessTypes.TEXT_TO_VIDEO);
        assertTrue(task.getRequestParams(), task.getRequestParams().contains("a paper boat on a river"));
    }

    @Test
    public void discover_promptFromTheChatThenDiscoversGenerateMakesAVideoTaskThatReachesItsResult() throws Exception {
        HomeCreationFragment creation = openCreation(true, 100);
        ((TabLayout) creation.getView().findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        idle();
        HomeDiscoverFragment discover = find(creation.getChildFragmentManager(), HomeDiscoverFragment.class);
        discover.getView().findViewById(R.id.ly_input).performClick();
        Intent chatIntent = nextStarted();
        ChatToGenerateActivity chat = Robolectric.buildActivity(ChatToGenerateActivity.class, chatIntent).setup().get();
        typePrompt(chat.getWindow().getDecorView(), "a kite over the hills");
        // Going back from the chat sets its result. That result is then handed to main, which
        // hosts the Discover fragment, so the prompt returns to Discover.
        chat.onBackPressed();
        shadowOf(main).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        idle();
        assertEquals("a kite over the hills", ((TextView) discover.getView().findViewById(R.id.tv_input_place_hold)).getText().toString());

        // Generate on Discover shows a TaskProcessDialogFragment among its children instead of
        // starting TaskProcessActivity, so followTask cannot be used here.
        discover.getView().findViewById(R.id.btn_generate).performClick();
        TaskProcessDialogFragment[] shown = new TaskProcessDialogFragment[1];
        waitFor(() -> (shown[0] = find(discover.getChildFragmentManager(), TaskProcessDialogFragment.class)) != null, 20);
        String taskId = shown[0].getTaskId();
        // btn_got_it closes the dialog; the task keeps running and is checked through the
        // repository.
        shown[0].getView().findViewById(R.id.btn_got_it).performClick();
        TaskInfo task = AiTaskRepository.getInstance().fetchTaskDetail(taskId).blockingFirst();
        // A prompt from Discover is expected to be recorded as VIDEO_EMPTY.
        assertEquals(BusinessTypes.VIDEO_EMPTY.getName(), task.getBusinessType());
        assertTrue(task.getRequestParams(), task.getRequestParams().contains("a kite over the hills"));
        // the app's own result syncer takes the finished task's video into the gallery
        String[] result = new String[1];
        // The lookup runs on the io scheduler and blocks for its answer. An absent task maps to
        // the empty string, so the wait continues for up to 60 s until a path is stored.
        waitFor(() -> (result[0] = Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(taskId)
                .map(AiPhotoTask::getResultPath).orElse("")).subscribeOn(Schedulers.io()).blockingGet()).length() > 0, 60);
        byte[] video = Files.readAllBytes(new File(result[0]).toPath());
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, which reads "ftyp".
        assertEquals("ftyp", new String(Arrays.copyOfRange(video, 4, 8), StandardCharsets.US_ASCII));
    }

    /** Adds a photo through the page's asset library, picked from the photo picker's recent faces. */
    private String chooseNewAsset(Fragment page, View add) throws Exception {
        // A facial feature is saved with the photo's path, so the picker's recent faces list holds
        // this photo as its first row.
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(writePhoto().getAbsolutePath(), "", "", false));
        AppSettings.incrementFirstCount(context);
        return chooseNewAsset(page, add, pickIntent -> {
            // The picker is built from the intent the asset library started.
            PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup().get();
            idle();
            ((RecyclerView) picker.findViewById(R.id.rv_faces)).getChildAt(0).performClick();
            idle();
            return picker;
        });
    }

    /** A picker walked to its result. */
    private interface Picking {
        /**
         * Builds and drives the picker started by the intent, then returns it so its result code
         * and intent can be read.
         */
        Activity pick(Intent pickIntent) throws Exception;
    }

    /**
     * Adds media through the page's asset library as a user does: uploads what the picker gives (the app registers
     * it on the stand-in), waits for its review, then chooses it. Returns the stand-in's asset id.
     */
    private String chooseNewAsset(Fragment page, View add, Picking picking) throws Exception {
        add.performClick();
        idle();
        // The library dialog is a child of the page, opened by the add view's click.
        AssetLibraryDialogFragment library = find(page.getChildFragmentManager(), AssetLibraryDialogFragment.class);
        library.getView().findViewById(R.id.btn_fab_upload).performClick();
        Intent pickIntent = nextStarted();
        Activity picker = picking.pick(pickIntent);
        // The picker's result is delivered to main, the activity that hosts the page and its
        // library dialog.
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView list = library.getView().findViewById(R.id.recycler_view);
        // The list is a ConcatAdapter; its first adapter is the AssetPagingAdapter that the scan
        // below reads.
        AssetPagingAdapter adapter = (AssetPagingAdapter) ((ConcatAdapter) list.getAdapter()).getAdapters().get(0);
        int[] position = {-1};
        waitFor(() -> {
            List<AssetEntity> items = adapter.snapshot().getItems();
            // The loop index itself is kept in the array, so once true is returned it holds the
            // position of the match.
            for (position[0] = 0; position[0] < items.size(); position[0]++) {
                AssetEntity item = items.get(position[0]);
                // Skipping ids already in chosen makes a second upload in the same test take the
                // new asset, not the one picked before. It must also have reached the approved
                // status.
                if (!chosen.contains(item.readVolcAssetId()) && AssetStatusMapper.APPROVED.equals(item.readStatus())) {
                    return true;
                }
            }
            return false;
        }, 30);
        // The id is read again from the snapshot at the index the wait found.
        String asset = adapter.snapshot().getItems().get(position[0]).readVolcAssetId();
        chosen.add(asset);
        // findViewHolderForAdapterPosition only finds a holder for a row that is laid out.
        list.findViewHolderForAdapterPosition(position[0]).itemView.performClick();
        idle();
        return asset;
    }

    /**
     * Chooses the phone's first clip in the picker and exports the trim screen's range. Robolectric reads no media
     * file: the copy the upload then makes, named by the clock in the app's folder, reads as a 5 s clip.
     */
    private static Activity pickAndTrim(Intent pickIntent, Class<? extends Activity> select, int list, int export) throws Exception {
        // select, list and export let one helper serve both the video and the audio picker.
        Activity picker = Robolectric.buildActivity(select, pickIntent).setup().get();
        RecyclerView clips = picker.findViewById(list);
        // the list's loading footer is a child too: wait for the clip before it
        waitFor(() -> clips.getChildCount() > 1, 20);
        clips.getChildAt(0).performClick();
        Intent trimIntent = nextStarted();
        // The trim screen's class is read from the intent, so any trim activity either picker
        // opens can be built.
        Activity trim = Robolectric.buildActivity(Class.forName(trimIntent.getComponent().getClassName()).asSubclass(Activity.class), trimIntent).setup().get();
        tap(trim.findViewById(export));
        // The trim screen finishes itself once export is done.
        waitFor(trim::isFinishing, 20);
        // The copy is named by the clock value at the moment it is made, so a 5000 ms duration is
        // registered for every millisecond name over the next 20 s. For example, with now at 1000,
        // entries 1000.mp4 through 20999.mp4 are added, 20,000 in all.
        for (long now = System.currentTimeMillis(), t = now; t < now + 20_000; t++) {
            ShadowMediaMetadataRetriever.addMetadata(new File(MediaFileUtils.getCacheDir(), t + ".mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        // The trim screen's result goes back to the picker, which then sets the picker's own
        // result that chooseNewAsset delivers to main.
        shadowOf(picker).receiveResult(trimIntent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        return picker;
    }

    /** The phone's media: the gallery's video, and one 10 s recording among its audio. */
    public static class Media extends VideoSelectTrimChainTest.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path without "/audio/" falls through to the gallery's video rows.
            if (!uri.getPath().contains("/audio/")) {
                return super.query(uri, projection, selection, args, order);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "_size", "duration", "_data"});
            // Id 8 matches the voice URI used in the test, and the size 160044 equals the 44-byte
            // header plus 160000 data bytes that wav() builds.
            cursor.addRow(new Object[]{8L, "voice.wav", 160044L, 10000L, "/sdcard/voice.wav"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("voice", ".wav");
                Files.write(file.toPath(), wav());
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // An IOException becomes a FileNotFoundException, the only checked exception
                // openFile declares.
                throw new FileNotFoundException(e.toString());
            }
        }
    }

    /** A WAV file of 10 s of silence: the recording, and its one sample. */
    private static byte[] wav() {
        // The data size is 10 s × 8000 samples/s × 2 bytes (16-bit mono) = 160000, after a 44-byte
        // header.
        ByteBuffer wav = ByteBuffer.allocate(44 + 160000).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the RIFF size (36 + data), a 16-byte fmt chunk, PCM format 1, 1
        // channel, 8000 Hz, a byte rate of 16000 (8000 × 2), block align 2 and 16 bits per sample,
        // then the data chunk size. The rest of the buffer stays zero, which is silence.
        wav.put("RIFF".getBytes()).putInt(36 + 160000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(160000);
        // Returns the whole backing array: header and data, 160044 bytes.
        return wav.array();
    }

    /** A 600x800 photo, within the asset library's limits. */
    private File writePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A5F8F);
        // The photo is written under the app's files dir.
        File file = File.createTempFile("photo", ".png", context.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The app's start: its own login, then the test's call on the stand-in sets the paid state and credits of the
     * user it made; the config loads and MainActivity opens its Creation tab.
     */
    private HomeCreationFragment openCreation(boolean paid, int credits) throws Exception {
        StandinAccess.appLoginThenSet(paid, credits);
        // The style config is refreshed and the method waits up to 20 s for loading to end, so the
        // pages find their businesses.
        PhotoStyleLoader.getInstance().refresh();
        waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        // Both settings are written before MainActivity is built, so the activity reads them when
        // it starts.
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewGroup) main.findViewById(R.id.bottom_container)).getChildAt(1).performClick();
        idle();
        // getNextStartedActivity pops one intent per call, so this loop empties the queue.
        while (shadowOf((Application) context).getNextStartedActivity() != null) {
            // only the screens opened from here on count
        }
        // Only a resumed HomeCreationFragment is returned.
        return find(main.getSupportFragmentManager(), HomeCreationFragment.class);
    }

    /** Opens the AI video page of the business's tab on the Creation tab. */
    private <T extends Fragment> T openPage(boolean paid, int credits, BusinessTypes tab, Class<T> type) throws Exception {
        HomeSeedanceFragment seedance = find(openCreation(paid, credits).getChildFragmentManager(), HomeSeedanceFragment.class);
        TabLayout tabs = seedance.getView().findViewById(R.id.tabLayout);
        // The tab index is the business's position in HomeSeedanceFragment.businessTypes.
        tabs.getTabAt(HomeSeedanceFragment.businessTypes.indexOf(tab)).view.performClick();
        idle();
        // Returns null if no resumed fragment of that type is found.
        return find(seedance.getChildFragmentManager(), type);
    }

    private static void typePrompt(View screen, String prompt) {
        ((TextView) screen.findViewById(R.id.et_prompt)).setText(prompt);
        idle();
    }

    /** Taps a view as a person can: only once it is enabled (the page's price quote comes first). */
    private static void tap(View view) throws InterruptedException {
        // If the view is not enabled within 20 s, the assertion in waitFor fails the test.
        waitFor(view::isEnabled, 20);
        view.performClick();
        idle();
    }

    /**
     * Follows the created task through the task screen to its result screen; checks that the stand-in took it for
     * the business and that the credits shown dropped by its price. Returns the task the stand-in holds.
     */
    private TaskInfo followTask(BusinessTypes business) throws Exception {
        Intent processIntent = nextStarted();
        // The first screen opened after Generate must be TaskProcessActivity.
        assertEquals(TaskProcessActivity.class.getName(), processIntent.getComponent().getClassName());
        String taskId = processIntent.getStringExtra(TaskProcessActivity.EXTRA_TASK_ID);
        TaskProcessActivity process = Robolectric.buildActivity(TaskProcessActivity.class, processIntent).setup().get();
        // The process screen finishes itself when the task is done, with up to 40 s allowed.
        waitFor(process::isFinishing, 40);
        Intent resultIntent = nextStarted();
        assertEquals(TaskResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The result screen must be opened for the same task id.
        assertEquals(taskId, resultIntent.getStringExtra(TaskResultActivity.EXTRA_TASK_ID));
        TaskResultActivity result = Robolectric.buildActivity(TaskResultActivity.class, resultIntent).setup().get();
        View image = result.findViewById(R.id.result_image);
        View video = result.findViewById(R.id.result_video);
        // The result shows in either the image view or the video view, so either one becoming
        // visible ends the wait.
        waitFor(() -> image.getVisibility() == View.VISIBLE || video.getVisibility() == View.VISIBLE, 20);

        // The task's business type and total credits come from the repository's detail fetch.
        TaskInfo task = AiTaskRepository.getInstance().fetchTaskDetail(taskId).blockingFirst();
        assertEquals(business.getName(), task.getBusinessType());
        CreditView credits = main.findViewById(R.id.credit_view);
        // Every caller opened with 100 credits, so the balance left is 100 minus the price. For
        // example, a price of 30 must show "70".
        String left = String.valueOf(100 - (int) task.getTotalCredits());
        // A price of 0 fails this wait, so a task that was never charged does not pass.
        waitFor(() -> task.getTotalCredits() > 0 && left.contentEquals(credits.getCreditText()), 10);
        return task;
    }

    /** The next screen the app opened, waiting for it a while. */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops the oldest started intent, so calls return screens in the
        // order they were opened.
        waitFor(() -> (next[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()) != null, 20);
        return next[0];
    }

    /** The fragment of the type, searched through the manager and its fragments' own managers. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // A depth-first search over each fragment and then its child fragments.
        for (Fragment fragment : manager.getFragments()) {
            // A fragment of the right type that is not resumed is skipped, but its children are
            // still searched.
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Lets the main looper and the app's own threads (Rx, by the real clock) run until the condition holds. */
    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is measured on the wall clock, not Robolectric's looper clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        boolean done;
        // The condition is checked before any sleep, and done keeps the last result it gave.
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // A real sleep gives the app's background threads time to progress.
            Thread.sleep(100);
            idle();
        }
        // A timeout fails the test here, so callers never go on with an unmet condition.
        assertTrue(done);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
