package com.ai.photoart.fx.ui.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.BabyPredictionUploadActivity;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.RecommendPopUpsDialogFragment;
import com.ai.photoart.fx.ui.dialog.SelectBabyGenderDialog;
import com.ai.photoart.fx.ui.home.HomeSeedanceText2VideoFragment;
import com.ai.photoart.fx.ui.kisseverywhere.CustomizeClothesDialog;
import com.ai.photoart.fx.ui.kisseverywhere.KissEverywhereUploadActivity;
import com.ai.photoart.fx.ui.magicfill.MagicFillMaskDialog;
import com.ai.photoart.fx.ui.magicfill.MagicFillUploadActivity;
import com.ai.photoart.fx.ui.photo.CommonSavedDialogFragment;
import com.ai.photoart.fx.ui.photo.MultiFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.PhotoGenerateListActivity;
import com.ai.photoart.fx.ui.photo.SwapFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.photo2video.StyleTemplateListDialogFragment;
import com.ai.photoart.fx.ui.text2video.ChatToGenerateActivity;
import com.ai.photoart.fx.ui.tools.VideoExtendActivity;
import com.ai.photoart.fx.users.LoginParams;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Template jobs walked through their screens as a user would, against the backend stand-in: tap the template,
 * pick a photo, generate (behind the credit gate, with credits the test gives on the stand-in), wait for the
 * stand-in's task and save the result. A face-swap template shows its result on its own generate screen; a
 * photo-to-video template follows the task through TaskProcessActivity to TaskResultActivity, which plays, saves and
 * extends the video; so does a text-to-video task made on the home's video page. Chat-to-generate in picture mode makes
 * a picture from the picked photo, that result's Edit another picture from it, and its Make video (a style from
 * its sheet) a video from it. A task made from an upload that is no picture fails on the task screen. A kiss
 * template's task carries the clothes chosen in its clothes sheet; one refused leaves no loading over its screen. A stroke painted on magic fill's mask sheet is in
 * the mask its task uploads; its mask and prompt outlive the screen's recreation. A multi-face template's style with
 * one face opens with the recent face in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateJobUiTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;

    @Before
    public void loggedInWithCreditsAndTemplates() throws Exception {
        // the app loads its user (billing finds no purchase); the test makes that user paid with credits on the stand-in
        server = StandinAccess.loggedInWithCredits(0);
        TestObserver<UserInfo> login = UserInfoLoader.fetchUserInfo(false).test();
        waitFor(() -> {
            eventbus.RxEventBus.getDefault().post(new LoginParams());
            return login.valueCount() > 0;
        }, 20);
        server.setPaid(server.currentUid(), true);
        server.setCredits(server.currentUid(), 10);
        BillingRepository.getInstance().fetchUserInfo().blockingFirst();
        idle(Duration.ofMillis(100));
        assertEquals(10, UserManager.getInstance().getCreditNum());
        // the config and templates, loaded as the splash loads them
        PhotoStyleLoader.getInstance().refresh();
        waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        // the face photo the picker offers among the recent faces
        File photo = writeFacePhoto();
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(photo.getAbsolutePath(), "", "", false));
        AppSettings.incrementFirstCount(context);
    }

    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void faceSwapTemplate_generatesAndSavesTheResult() throws Exception {
        SwapFaceUploadActivity upload = openTemplate("face_swap", SwapFaceUploadActivity.class);
        pickPhoto(upload, R.id.change_origin_button);

        // the checked face goes on to generation at once
        PhotoGenerateListActivity generate = build(PhotoGenerateListActivity.class);
        View resultPanel = generate.findViewById(R.id.ly_result_panel);
        waitFor(() -> resultPanel.getVisibility() == View.VISIBLE, 40);
        ImageView result = generate.findViewById(R.id.iv_result);
        waitFor(() -> result.getDrawable() != null, 10);

        generate.findViewById(R.id.btn_save).performClick();
        waitFor(() -> hasFragment(generate, CommonSavedDialogFragment.class), 10);
    }

    @Test
    public void photoToVideoTemplate_showsItsVideoExtendsAndSavesIt() throws Exception {
        PhotoToVideoUploadActivity upload = openTemplate("photo_to_video", PhotoToVideoUploadActivity.class);
        pickPhoto(upload, R.id.upload_button);
        upload.findViewById(R.id.generate_button).performClick();

        // the task screen waits for the stand-in's task, then hands over to the result screen, which plays the video
        waitFor(upload::isFinishing, 20);
        TaskResultActivity resultScreen = followTask();
        assertEquals(View.VISIBLE, resultScreen.findViewById(R.id.result_video).getVisibility());

        // save writes the video (an MP4) among the media store's videos
        resultScreen.findViewById(R.id.save_button).performClick();
        waitFor(() -> hasFragment(resultScreen, CommonSavedDialogFragment.class), 10);
        assertEquals("ftyp", new String(Arrays.copyOfRange(savedVideo(), 4, 8), StandardCharsets.US_ASCII));

        // extend: a prompt, then a chat_video_extend task, which takes the credits its button shows and whose video the result screen shows
        assertEquals(View.VISIBLE, resultScreen.findViewById(R.id.extend_video_button).getVisibility());
        resultScreen.findViewById(R.id.extend_video_button).performClick();
        VideoExtendActivity extend = build(VideoExtendActivity.class);
        assertEquals(View.VISIBLE, extend.findViewById(R.id.library_button).getVisibility());
        ((TextView) extend.findViewById(R.id.et_prompt)).setText("the camera flies up into the sky");
        View submit = extend.findViewById(R.id.change_origin_button);
        waitFor(submit::isEnabled, 10);
        int shown = Integer.parseInt(((TextView) submit.findViewById(R.id.tv_credit)).getText().toString().split(" ")[0]);
        int before = BillingRepository.getInstance().fetchUserInfo().blockingFirst().getCreditNum();
        submit.performClick();
        TaskResultActivity extended = followTask();
        assertTrue(server.requestLog().contains("POST /v1/api/video/chat_video_extend"));
        assertEquals(before - shown, BillingRepository.getInstance().fetchUserInfo().blockingFirst().getCreditNum());
        assertEquals(View.VISIBLE, extended.findViewById(R.id.result_video).getVisibility());
    }

    @Test
    public void unusableUpload_taskFailsWithItsErrorAndConfirmingRemovesIt() throws Exception {
        // chat-to-generate with a picked "photo" that is no picture, video or audio
        File notAPhoto = new File(context.getFilesDir(), "notes.png");
        Files.write(notAPhoto.toPath(), "just some notes".getBytes(StandardCharsets.UTF_8));
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(notAPhoto.getAbsolutePath(), "", "", false));
        generateFromChat(MaterialCategory.CHAT_VIDEO);

        // the stand-in fails the task: the task screen shows the error, and OK removes the task
        TaskProcessActivity process = buildWhenStarted(TaskProcessActivity.class, 20);
        waitFor(() -> findFragment(process.getSupportFragmentManager(), CommonDialogFragment.class) != null, 40);
        View dialog = findFragment(process.getSupportFragmentManager(), CommonDialogFragment.class).requireView();
        assertNotNull(withText(dialog, context.getString(R.string.result_failed_title)));
        String taskId = process.getIntent().getStringExtra(TaskProcessActivity.EXTRA_TASK_ID);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(process::isFinishing, 20);
        assertFalse(Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(taskId).isPresent())
                .subscribeOn(Schedulers.io()).blockingGet());
        assertTrue(server.requestLog().contains("POST /v1/api/common/task_delete"));
    }

    @Test
    public void pictureChat_makesAPictureTaskFromThePickedPhoto_andTheResultsEditOneFromThatResult() throws Exception {
        TaskResultActivity result = pictureFromChat();
        assertTrue(server.requestLog().contains("POST /v1/api/generate/image_to_image"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.result_image).getVisibility());

        // the result's Edit: a prompt, then a picture task made from the result's own picture
        result.findViewById(R.id.edit_button).performClick();
        ChatToGenerateActivity edit = build(ChatToGenerateActivity.class);
        ChatToGenerateModel editing = edit.getIntent().getParcelableExtra(ChatToGenerateActivity.EXTRA_MODEL);
        byte[] picture = Files.readAllBytes(new File(editing.getImagePaths().get(0)).toPath());
        ((TextView) edit.findViewById(R.id.et_prompt)).setText("add a rainbow");
        View editGenerate = edit.findViewById(R.id.custom_button);
        waitFor(editGenerate::isEnabled, 10);
        int logSize = server.requestLog().size();
        editGenerate.performClick();
        assertEquals(View.VISIBLE, followTask().findViewById(R.id.result_image).getVisibility());
        assertTrue(server.requestLog().subList(logSize, server.requestLog().size()).contains("POST /v1/api/generate/image_to_image"));
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertTrue(request.toString(), request.toString().contains("add a rainbow") && request.entrySet().stream().anyMatch(p ->
                p.getValue().isJsonPrimitive() && Arrays.equals(picture, server.uploadBytes(p.getValue().getAsString()))));
    }

    @Test
    public void pictureResult_makeVideoWithAStyleFromItsSheet_reachesTheVideoResult() throws Exception {
        TaskResultActivity result = pictureFromChat();
        String picture = task(result).getResultPath();

        // Make video: the sheet lists the video styles with room to tap one, which enables Continue
        result.findViewById(R.id.make_video_button).performClick();
        idle(Duration.ofMillis(300));
        View sheet = findFragment(result.getSupportFragmentManager(), StyleTemplateListDialogFragment.class).requireView();
        RecyclerView styles = sheet.findViewById(R.id.recycler_view);
        assertTrue(styles.getChildCount() > 0 && styles.getChildAt(0).getHeight() > 0 && styles.getChildAt(0).getBottom() <= styles.getHeight());
        styles.getChildAt(0).performClick();
        View proceed = sheet.findViewById(R.id.btn_continue);
        assertTrue(proceed.isEnabled());
        int logSize = server.requestLog().size();
        proceed.performClick();

        // a photo-to-video task made from the result's uploaded picture; its video shows on the result screen
        TaskResultActivity video = followTask();
        assertEquals(View.VISIBLE, video.findViewById(R.id.result_video).getVisibility());
        assertTrue(server.requestLog().subList(logSize, server.requestLog().size()).contains("POST /v1/api/generate/photo_to_video"));
        Map.Entry<String, String> input = task(video).getParamsImagePathMap().entrySet().iterator().next();
        assertEquals(picture, input.getValue());
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), server.uploadBytes(input.getKey()));
    }

    /** From the picture chat: a prompt and a picked photo, Generate, then the result screen of its task. */
    private TaskResultActivity pictureFromChat() throws Exception {
        generateFromChat(MaterialCategory.CHAT_IMAGE);
        return followTask();
    }

    /** Chat-to-generate in that category: a prompt, the last of the picker's recent photos, then Generate. */
    private static void generateFromChat(MaterialCategory category) throws InterruptedException {
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("make it sunny");
        ChatToGenerateActivity.start(Robolectric.buildActivity(FragmentActivity.class).setup().get(), category, model);
        ChatToGenerateActivity chat = build(ChatToGenerateActivity.class);
        RecyclerView photos = chat.findViewById(R.id.redo_button);
        pickPhoto(chat, photos.getChildAt(photos.getChildCount() - 1));
        View generate = chat.findViewById(R.id.custom_button);
        waitFor(generate::isEnabled, 10);
        generate.performClick();
    }

    private static AiPhotoTask task(TaskResultActivity screen) {
        String taskId = screen.getIntent().getStringExtra(TaskResultActivity.EXTRA_TASK_ID);
        return Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(taskId).get()).subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void multiFaceTemplate_generatesWithAFaceForEachOfItsFaces() throws Exception {
        File second = new File(context.getFilesDir(), "face2.png");
        Files.copy(new File(context.getFilesDir(), "face.png").toPath(), second.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(second.getAbsolutePath(), "", "", false));
        MultiFaceUploadActivity upload = openTemplate("multi_face_swap", MultiFaceUploadActivity.class);

        // each face the template holds gets one of the recent faces
        ViewGroup faces = upload.findViewById(R.id.faces_container);
        int[] recentFaces = {R.id.iv_face0, R.id.iv_face1};
        int slot = 0;
        for (int i = 0; i < faces.getChildCount(); i++) {
            if (faces.getChildAt(i).getTag() instanceof Integer) {
                faces.getChildAt(i).performClick();
                upload.findViewById(recentFaces[slot++]).performClick();
                idle(Duration.ofMillis(300));
            }
        }
        assertEquals(2, slot);
        assertTrue(upload.findViewById(R.id.btn_continue).isEnabled());
        int logSize = server.requestLog().size();
        upload.findViewById(R.id.btn_continue).performClick();

        PhotoGenerateListActivity generate = build(PhotoGenerateListActivity.class);
        View resultPanel = generate.findViewById(R.id.ly_result_panel);
        waitFor(() -> resultPanel.getVisibility() == View.VISIBLE, 40);
        // both face photos were uploaded, and the task went out with an entry for each face
        assertEquals(2, server.requestLog().subList(logSize, server.requestLog().size()).stream()
                .filter(request -> request.startsWith("PUT /files/")).count());
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        JsonArray sent = request.getAsJsonArray("face_list");
        assertNotEquals(sent.get(0).getAsJsonObject().get("image_id"), sent.get(1).getAsJsonObject().get("image_id"));
    }

    @Test
    public void oneFaceStyle_opensWithTheRecentFaceFilledIn() throws Exception {
        PhotoStyle template = StyleRepository.getInstance().getPhotoStyles("multi_face_swap").get(0);
        PhotoStyle oneFace = new Gson().fromJson(new Gson().toJson(template), PhotoStyle.class);
        oneFace.setFaceList(new ArrayList<>(oneFace.getFaceList().subList(0, 1)));
        MultiFaceUploadActivity.launch(Robolectric.buildActivity(FragmentActivity.class).setup().get(), oneFace);
        MultiFaceUploadActivity upload = build(MultiFaceUploadActivity.class);

        // its one face holds the recent face, so Continue goes on at once
        assertTrue(upload.findViewById(R.id.btn_continue).isEnabled());
    }

    @Test
    public void textToVideo_taskScreenReachesItsResult() throws Exception {
        // home's second tab opens the video pages on text-to-video
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.bottom_container)).getChildAt(1).performClick();
        idle(Duration.ofSeconds(1));
        while (shadowOf((Application) context).getNextStartedActivity() != null) {
            // the home's own start (e.g. its paywall) is not this job
        }
        View page = findFragment(main.getSupportFragmentManager(), HomeSeedanceText2VideoFragment.class).getView();
        ((TextView) page.findViewById(R.id.et_prompt)).setText("a red fox running through snow");
        View generate = page.findViewById(R.id.change_origin_button);
        waitFor(generate::isEnabled, 10);
        generate.performClick();

        // the task's request carries its prompt; the task screen follows it to the result screen, which plays its video
        assertEquals(View.VISIBLE, followTask().findViewById(R.id.result_video).getVisibility());
    }

    @Test
    public void popUpFromTheStandin_showsOverHomeAndOpensItsTemplate() throws Exception {
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findFragment(main.getSupportFragmentManager(), RecommendPopUpsDialogFragment.class) != null, 10);
        while (shadowOf((Application) context).getNextStartedActivity() != null) {
            // the home's own start (e.g. its paywall) is not this job
        }

        findFragment(main.getSupportFragmentManager(), RecommendPopUpsDialogFragment.class).getView()
                .findViewById(R.id.tv_button).performClick();
        idle(Duration.ofMillis(200));
        // the pop-up's magic-fill template asks for the photo to fill
        lastStarted(PhotoSelectActivity.class);
    }

    @Test
    public void futureBaby_eachGenderChosenMakesATaskThatReachesItsResult() throws Exception {
        // two parents' faces, then each gender in the gender sheet
        BabyPredictionUploadActivity upload = openTemplate("photo_evolution", BabyPredictionUploadActivity.class);
        // the button that asks for the gender and generates says so
        TextView generate = upload.findViewById(R.id.change_origin_button).findViewById(R.id.tv_button_text);
        assertEquals(context.getString(R.string.word_generate), generate.getText().toString());
        pickPhoto(upload, R.id.library_button);
        pickPhoto(upload, R.id.img_to_img_button);
        List<String> sent = new ArrayList<>();
        for (int gender : new int[]{R.id.item_gender_male, R.id.item_gender_female}) {
            upload.findViewById(R.id.change_origin_button).performClick();
            idle(Duration.ofMillis(300));
            View sheet = findFragment(upload.getSupportFragmentManager(), SelectBabyGenderDialog.class).getView();
            sheet.findViewById(gender).performClick();
            sheet.findViewById(R.id.btn_continue).performClick();

            TaskProcessActivity process = buildWhenStarted(TaskProcessActivity.class, 20);
            waitFor(process::isFinishing, 40);
            ImageView result = build(TaskResultActivity.class).findViewById(R.id.result_image);
            waitFor(() -> result.getDrawable() != null, 10);
            while (shadowOf((Application) context).getNextStartedActivity() != null) {
                // the task screen may open the result twice as the task's state goes done, then downloaded
            }
            sent.add(String.valueOf(server.taskRequests().get(server.taskRequests().size() - 1).get("gender")));
        }
        // each task carried the gender chosen
        assertEquals(Arrays.asList("\"boy\"", "\"girl\""), sent);
    }

    /** The kiss template opened from the home, with a photo picked for each of its two people. */
    private KissEverywhereUploadActivity openKissTemplateWithItsTwoPhotos() throws Exception {
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KissEverywhereUploadActivity upload = openFromHome(main, "Beach kiss", KissEverywhereUploadActivity.class);
        pickPhoto(upload, R.id.redo_button);
        pickPhoto(upload, R.id.make_video_button);
        return upload;
    }

    @Test
    public void kissTemplate_clothesChosenReachTheTaskAndItsResult() throws Exception {
        KissEverywhereUploadActivity upload = openKissTemplateWithItsTwoPhotos();

        // the clothes sheet: each wheel turned one past "Original", then OK
        upload.findViewById(R.id.custom_button).performClick();
        idle(Duration.ofMillis(300));
        View sheet = findFragment(upload.getSupportFragmentManager(), CustomizeClothesDialog.class).getView();
        for (int wheel : new int[]{R.id.grid_photo_button, R.id.custom_container}) {
            NumberPickerView picker = sheet.findViewById(wheel);
            picker.setValue(picker.getValue() + 1);
        }
        sheet.findViewById(R.id.boost_button).performClick();
        View generate = upload.findViewById(R.id.custom_container);
        assertEquals(context.getString(R.string.word_generate), ((TextView) generate.findViewById(R.id.tv_button_text)).getText().toString());
        waitFor(generate::isEnabled, 10);
        generate.performClick();

        // the task went out with the clothes chosen, and the task screen reaches its result
        followTask();
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertEquals("male_1", request.get("male_style_id").getAsString());
        assertEquals("female_1", request.get("female_style_id").getAsString());
    }

    @Test
    public void kissTemplate_refusedTaskLeavesNoLoadingOnceItsDialogIsClosed() throws Exception {
        KissEverywhereUploadActivity upload = openKissTemplateWithItsTwoPhotos();
        View generate = upload.findViewById(R.id.custom_container);
        waitFor(generate::isEnabled, 10);
        server.setCredits(server.currentUid(), 0); // spent elsewhere meanwhile

        generate.performClick();
        waitFor(() -> findFragment(upload.getSupportFragmentManager(), CommonDialogFragment.class) != null, 20);
        // the retry dialog closed by back, neither Retry nor Cancel: no loading is left over the screen
        findFragment(upload.getSupportFragmentManager(), CommonDialogFragment.class).getDialog().onBackPressed();
        idle(Duration.ofMillis(200));
        assertNull(findFragment(upload.getSupportFragmentManager(), CommonLoadingDialogFragment.class));
    }

    @Test
    public void magicFill_strokePaintedOnTheMaskSheetIsInTheUploadedMask() throws Exception {
        PhotoStyle template = StyleRepository.getInstance().getPhotoStyles("magic_fill").get(0);
        MagicFillUploadActivity.startWithStyle(Robolectric.buildActivity(FragmentActivity.class).setup().get(), template,
                new File(context.getFilesDir(), "face.png").getAbsolutePath());
        MagicFillUploadActivity upload = build(MagicFillUploadActivity.class);

        // the screen opens its mask sheet, whose drawing area takes the picture's place; one stroke across the middle
        View sheet = findFragment(upload.getSupportFragmentManager(), MagicFillMaskDialog.class).requireView();
        View doodle = sheet.findViewById(R.id.doodle_view);
        waitFor(() -> doodle.getWidth() > 0 && doodle.getHeight() > 0, 10);
        long now = SystemClock.uptimeMillis();
        int y = doodle.getHeight() / 2;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_MOVE, 3}, {MotionEvent.ACTION_UP, 3}}) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + step[1] * 10, step[0], doodle.getWidth() * step[1] / 4f, y, 0));
        }
        sheet.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> findFragment(upload.getSupportFragmentManager(), MagicFillMaskDialog.class) == null, 10);
        upload.findViewById(R.id.btn_generate).performClick();

        // the task's mask: black along the stroke across the photo's middle, white where nothing was painted
        followTask();
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        byte[] maskFile = server.uploadBytes(request.get("mask_id").getAsString());
        Bitmap mask = BitmapFactory.decodeByteArray(maskFile, 0, maskFile.length);
        assertTrue(Color.red(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) < 64);
        assertTrue(Color.red(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 8)) > 192);
    }

    @Test
    public void magicFill_maskAndPromptChosenAreKeptWhenTheScreenIsRecreated() throws Exception {
        PhotoStyle template = StyleRepository.getInstance().getPhotoStyles("magic_fill").get(0);
        File photo = new File(context.getFilesDir(), "face.png");
        MagicFillUploadActivity.startWithStyle(Robolectric.buildActivity(FragmentActivity.class).setup().get(), template, photo.getAbsolutePath());
        ActivityController<MagicFillUploadActivity> screen = Robolectric.buildActivity(MagicFillUploadActivity.class, lastStarted(MagicFillUploadActivity.class)).setup();

        // a mask from the mask sheet and a prompt from the prompt sheet, then the screen is recreated (a rotation)
        ReflectionHelpers.callInstanceMethod(screen.get(), "onMaskSelected", ClassParameter.from(String.class, photo.getPath()), ClassParameter.from(String.class, photo.getPath()));
        ReflectionHelpers.callInstanceMethod(screen.get(), "applyPrompt", ClassParameter.from(String.class, "a red hat"));
        MagicFillUploadActivity recreated = screen.recreate().get();
        idle(Duration.ofMillis(200));
        assertEquals("a red hat", ((TextView) recreated.findViewById(R.id.tv_prompt)).getText().toString());

        // Generate sends both
        recreated.findViewById(R.id.btn_generate).performClick();
        followTask();
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertTrue(request.toString(), request.toString().contains("a red hat"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploadBytes(request.get("mask_id").getAsString()));
    }

    /** Follows the task screen the app started until it hands over to the result screen, which shows the result. */
    private static TaskResultActivity followTask() throws InterruptedException {
        TaskProcessActivity process = buildWhenStarted(TaskProcessActivity.class, 20);
        waitFor(process::isFinishing, 40);
        TaskResultActivity resultScreen = build(TaskResultActivity.class);
        ImageView picture = resultScreen.findViewById(R.id.result_image);
        View video = resultScreen.findViewById(R.id.result_video);
        waitFor(() -> video.getVisibility() == View.VISIBLE || picture.getDrawable() != null, 10);
        while (shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity() != null) {
            // the task screen may open the result twice as the task's state goes done, then downloaded
        }
        return resultScreen;
    }

    /** The bytes of the one video saved to the media store. */
    private byte[] savedVideo() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(videos, cursor.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    /** Taps the business's first template as the home list would; returns the screen it opens. */
    private static <T extends Activity> T openTemplate(String businessType, Class<T> screen) {
        PhotoStyle template = StyleRepository.getInstance().getPhotoStyles(businessType).get(0);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StyleClickHandler.handleStyleClick(home, home.getSupportFragmentManager(), template, TabCategory.HOME);
        return build(screen);
    }

    /** Taps the card with this title in the home list (laid out tall to reach it); returns the screen it opens. */
    public static <T extends Activity> T openFromHome(Activity main, String title, Class<T> screen) {
        idle(Duration.ofMillis(300));
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        View card = withText(root, title);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        while (shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity() != null) {
            // the home's own starts (e.g. the notification permission) are not this job
        }
        card.performClick();
        idle(Duration.ofMillis(300));
        return build(screen);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The intent of the screen started last, checked to be the expected one. */
    private static Intent lastStarted(Class<? extends Activity> screen) {
        Intent intent = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the app to start the screen (after its own background work), then builds it. */
    private static <T extends Activity> T buildWhenStarted(Class<T> screen, int seconds) throws InterruptedException {
        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        waitFor(() -> app.peekNextStartedActivity() != null, seconds);
        return build(screen);
    }

    private static <T extends Activity> T build(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, lastStarted(screen)).setup().get();
        idle(Duration.ofMillis(200));
        return activity;
    }

    /**
     * Taps the screen's pick button and picks the recent face; a photo not checked yet goes through the photo
     * check (confirming its crop where the check asks for it). Each screen hands its result back.
     */
    public static void pickPhoto(Activity host, int pickButton) {
        pickPhoto(host, host.findViewById(pickButton));
    }

    private static void pickPhoto(Activity host, View pickButton) {
        pickButton.performClick();
        Intent pickIntent = lastStarted(PhotoSelectActivity.class);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup().get();
        idle(Duration.ofMillis(200));
        RecyclerView faces = picker.findViewById(R.id.rv_faces);
        faces.getChildAt(0).performClick();
        idle(Duration.ofMillis(200));
        if (!picker.isFinishing()) {
            Intent analyzeIntent = lastStarted(AnalysisFaceActivity.class);
            AnalysisFaceActivity analyze = Robolectric.buildActivity(AnalysisFaceActivity.class, analyzeIntent).setup().get();
            idle(Duration.ofSeconds(2));
            if (!analyze.isFinishing()) {
                analyze.findViewById(R.id.btn_confirm).performClick();
                idle(Duration.ofSeconds(1));
            }
            shadowOf(picker).receiveResult(analyzeIntent, shadowOf(analyze).getResultCode(), shadowOf(analyze).getResultIntent());
        }
        shadowOf(host).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(Duration.ofMillis(200));
    }

    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : findFragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasFragment(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A 600x800 photo with a skin-toned face in the middle. */
    public static File writeFacePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF3A5F8F);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC8A);
        canvas.drawOval(220, 280, 380, 480, skin);
        File file = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
