/*
 * Collects a feedback report and submits it through FeedbackViewModel: an issue type, a
 * description, a contact email, an optional task id and attached images or videos. Field values
 * come from the saved instance state when there is one, and otherwise from the launching intent's
 * extras. onSaveInstanceState writes them back under the same keys. Text watchers and the
 * issue-type adapter update the fields, and each update recomputes whether submit is enabled.
 * Picked media is checked for type and size and copied to a local file on the io scheduler, then
 * added on the main thread. The view model's submit result either switches to a success panel or
 * shows a failure toast.
 */
package com.ai.photoart.fx.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;

import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.databinding.ActivityFeedbackBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.ApiResult;
import com.ai.photoart.fx.model.IssueType;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.setting.adapter.AttachmentMediaAdapter;
import com.ai.photoart.fx.ui.setting.adapter.AttachmentPickerAdapter;
import com.ai.photoart.fx.ui.setting.adapter.IssueTypeAdapter;
import com.ai.photoart.fx.ui.setting.viewmodel.FeedbackViewModel;
import com.generator.art.ai.R;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

public class FeedbackActivity extends BaseActivity {
    /**
     * Passed to AdHelper.showRewardedAd when the screen is created.
     */
    private static final String screenName = StringDecoder.decode("", "");

    /**
     * Submit needs a description of at least 10 characters, and the counter turns red for 1 to 9
     * characters. The maximum of 150 is enforced by an input filter, not by a check at submit
     * time.
     */
    private static final int minDescriptionLength = 10;
    private static final int maxDescriptionLength = 150;

    private ActivityFeedbackBinding binding;

    private FeedbackViewModel viewModel;

    private IssueType issueType;
    private String description;
    private String email;
    private String taskId;
    /**
     * Absolute paths of local copies of the picked files. The same list is shown by the media
     * adapter and sent unchanged to submitFeedback. The picker tile is shown only while the list
     * has fewer than three entries.
     */
    private ArrayList<String> attachments;

    /**
     * These keys are shared by the intent extras that startWithTask writes, by restoreState, and
     * by onSaveInstanceState.
     */
    public static final String issueTypeKey = AppSettings.key(StringDecoder.decode("", ""), "issueTypeKey");
    public static final String descriptionKey = AppSettings.key(StringDecoder.decode("", ""), "descriptionKey");
    public static final String emailKey = AppSettings.key(StringDecoder.decode("", ""), "emailKey");
    public static final String taskIdKey = AppSettings.key(StringDecoder.decode("", ""), "taskIdKey");
    public static final String attachmentsKey = AppSettings.key(StringDecoder.decode("", ""), "attachmentsKey");

    private AttachmentMediaAdapter mediaAdapter;
    private AttachmentPickerAdapter pickerAdapter;

    // alloc in constructor; register anytime before onStart()
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                    this::onMediaPicked);

    /**
     * Saved state takes priority over the intent, so edits made before the activity is recreated
     * are not replaced by the original extras. When the activity is opened through start, every
     * field stays null apart from attachments.
     */
    private boolean restoreState(@Nullable Bundle savedInstanceState,
                                 @Nullable Intent intent) {
        if (savedInstanceState != null) {
            issueType = (IssueType) savedInstanceState.getSerializable(issueTypeKey);
            description = savedInstanceState.getString(descriptionKey);
            email = savedInstanceState.getString(emailKey);
            taskId = savedInstanceState.getString(taskIdKey);
            attachments = savedInstanceState.getStringArrayList(attachmentsKey);
        } else if (intent != null) {
            issueType = (IssueType) intent.getSerializableExtra(issueTypeKey);
            description = intent.getStringExtra(descriptionKey);
            email = intent.getStringExtra(emailKey);
            taskId = intent.getStringExtra(taskIdKey);
            attachments = intent.getStringArrayListExtra(attachmentsKey);
        }

        // The empty-list default lets setupViews, addAttachment and onItemRemove call size, add
        // and remove without null checks.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }

        return true;
    }

    public static void start(@NonNull Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Presets the issue type to TASK_RESULT and attaches the task id, which may be null. A
     * non-empty attach path becomes a one-element ArrayList, because the extra is read back with
     * getStringArrayListExtra.
     */
    public static void startWithTask(@NonNull Context context,
                                     @Nullable String taskId, @Nullable String attach) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(issueTypeKey, IssueType.TASK_RESULT);
        intent.putExtra(taskIdKey, taskId);

        if (!TextUtils.isEmpty(attach)) {
            List<String> attacheList = Collections.singletonList(attach);
            ArrayList<String> attachments = new ArrayList<>(attacheList);
            intent.putExtra(attachmentsKey, attachments);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setupViews runs after restoreState because it reads the restored fields to fill the
        // form.
        setupInsets();
        setupViews();
        setupViewModel();
        AdHelper.showRewardedAd(this, screenName);
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    /**
     * Pads the root view by the combined system bar, display cutout and keyboard insets, so the
     * form and the submit button stay clear of the keyboard. The insets are returned unchanged.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        final int bits = WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout()
                | WindowInsetsCompat.Type.ime();
        Insets bar = insets.getInsets(bits);

        binding.getRoot().setPadding(bar.left, bar.top, bar.right, bar.bottom);
        return insets;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(issueTypeKey, issueType);
        outState.putString(descriptionKey, description);
        outState.putString(emailKey, email);
        outState.putString(taskIdKey, taskId);
        outState.putStringArrayList(attachmentsKey, attachments);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        // showSubmitResult receives each result, with this activity as the lifecycle owner.
        viewModel.getSubmitResult().observe(this, this::showSubmitResult);
    }

    private void setupViews() {
        binding.ivBack.setOnClickListener(this::onBackClicked);

        IssueTypeAdapter issueTypeAdapter = new IssueTypeAdapter();
        issueTypeAdapter.setOnTypeSelectedListener(type -> onIssueTypeSelected(issueTypeAdapter, type));
        // Preselects the restored issue type, which is null for a plain start.
        issueTypeAdapter.setSelectedType(issueType);
        issueTypeAdapter.setData(Arrays.asList(IssueType.values()));
        binding.rvIssueType.setAdapter(issueTypeAdapter);

        // The counter shows the current length and the maximum; it starts at 0 of 150.
        binding.tvDescriptionCount.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""), 0, maxDescriptionLength));
        binding.etDescription.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxDescriptionLength)
        });
        binding.etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String desc = s.toString();
                int count = desc.length();
                binding.tvDescriptionCount.setText(String.format(Locale.getDefault(),
                        StringDecoder.decode("", ""), count, maxDescriptionLength));
                // For example, 4 characters show the counter in red, while 0 or 10 or more
                // characters use the semi-transparent color.
                binding.tvDescriptionCount.setTextColor(getColor(count > 0 && count < minDescriptionLength ?
                        R.color.color_red : R.color.transparent_50p));
                // Skipping unchanged text avoids redundant submit-state updates. An example is the
                // setText below when it restores the same description.
                if (!desc.equals(description)) {
                    description = desc;
                    updateSubmitState();
                }
            }
        });
        // setText fires the watcher, so the counter and its color match the restored text. A null
        // description shows an empty field, and the watcher then stores "" because "" does not
        // equal null.
        binding.etDescription.setText(description);

        binding.etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Only a full pattern match is kept as the email. Any other text, including an
                // empty field, turns red and clears email to "", which disables submit.
                if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    binding.etEmail.setTextColor(getColor(R.color.text_first_level_color));
                    email = input;
                    updateSubmitState();
                } else {
                    binding.etEmail.setTextColor(getColor(R.color.color_red));
                    email = "";
                    updateSubmitState();
                }
            }
        });
        // Fires the watcher above, so a restored email is validated again.
        binding.etEmail.setText(email);

        mediaAdapter = new AttachmentMediaAdapter();
        mediaAdapter.setActionListener(new AttachmentMediaAdapter.OnAttachmentActionListener() {
            @Override
            public void onItemClick(String path) {

            }

            @Override
            public void onItemRemove(String path) {
                // Removes the first entry with an equal path. The picker tile reappears once fewer
                // than three attachments remain.
                attachments.remove(path);
                mediaAdapter.setData(attachments);
                pickerAdapter.setPickerVisible(attachments.size() < 3);
            }
        });
        pickerAdapter = new AttachmentPickerAdapter();
        pickerAdapter.setOnPickClickListener(this::pickMedia);

        mediaAdapter.setData(attachments);
        pickerAdapter.setPickerVisible(attachments.size() < 3);
        // ConcatAdapter lists the attachment items first and the picker tile last.
        binding.rvAttachment.setAdapter(new ConcatAdapter(mediaAdapter, pickerAdapter));

        binding.btnSubmit.setOnClickListener(this::onSubmitClicked);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        // Recomputes the button state after all restored values are applied. This is needed
        // because the description watcher skips the update when the text equals the stored value.
        updateSubmitState();
    }

    private void updateSubmitState() {
        // For example, a chosen issue type, a 9-character description and a valid email still
        // leave submit disabled; a 10th character enables it.
        binding.btnSubmit.setEnabled(issueType != null
                && !TextUtils.isEmpty(description)
                && description.length() >= minDescriptionLength
                && !TextUtils.isEmpty(email));
    }

    private void onIssueTypeSelected(IssueTypeAdapter issueTypeAdapter, IssueType type) {
        issueType = type;
        issueTypeAdapter.setSelectedType(type);
        updateSubmitState();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * hideLoading pairs with the showLoading call in onSubmitClicked. Non-null data counts as
     * success and replaces the form with the success panel. Null data only shows a toast, and the
     * form stays filled so the user can submit again.
     */
    private void showSubmitResult(ApiResult result) {
        hideLoading();
        if (result.getData() != null) {
            binding.layoutInput.setVisibility(View.GONE);
            binding.layoutAction.setVisibility(View.GONE);
            binding.layoutTitle.setVisibility(View.GONE);
            binding.layoutSuccess.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, R.string.failed_, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request lets the picker offer both images and videos.
     */
    private void pickMedia(String mimeType) {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                .build();
        pickMediaLauncher.launch(request);
    }

    /**
     * The picker callback gives a null Uri when nothing was selected, and that case is ignored.
     */
    private void onMediaPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        processPickedMedia(uri);
    }

    /**
     * The loading indicator is shown here on the main thread, and the copy runs on an io thread.
     * Each return path of copyAttachmentFile ends with hideLoading through runOnUiThread.
     */
    private void processPickedMedia(@NonNull Uri uri) {
        showLoading();
        Schedulers.io().scheduleDirect(() -> copyAttachmentFile(uri));
    }

    /**
     * Runs on the main thread. A null file adds nothing and only clears the loading state.
     */
    private void addAttachment(File file) {
        hideLoading();
        if (file != null) {
            attachments.add(file.getAbsolutePath());
            mediaAdapter.setData(attachments);
            pickerAdapter.setPickerVisible(attachments.size() < 3);
        }
    }

    private void copyAttachmentFile(Uri uri) {
        String mimeType = getContentResolver().getType(uri);
        // the accepted types are hidden strings; when they come out blank the type check is skipped
        boolean typesKnown = !TextUtils.isEmpty(StringDecoder.decode("", ""));
        // A null MIME type is rejected whether or not the type list is checked.
        if (mimeType == null
                || (typesKnown && !mimeType.equalsIgnoreCase(StringDecoder.decode("", ""))
                && !mimeType.equalsIgnoreCase(StringDecoder.decode("", ""))
                && !mimeType.equalsIgnoreCase(StringDecoder.decode("", ""))
                && !mimeType.equalsIgnoreCase(StringDecoder.decode("", ""))
                && !mimeType.equalsIgnoreCase(StringDecoder.decode("", "")))) {
            runOnUiThread(this::showUnsupportedFormat);
            return;
        }

        // Reject attachments larger than 50 MB
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(StringDecoder.decode("", ""));
                if (!c.isNull(index) && c.getLong(index) > 50 * 1024 * 1024) {
                    runOnUiThread(this::showFileTooLarge);
                    return;
                }
            }
        } catch (Exception ignore) {
        }

        // The file extension is the second piece of the MIME type after splitting, lowercased. It
        // is passed to copyUriWithExtension, which writes the local copy on this io thread before
        // the result is handed to addAttachment.
        String ext = mimeType.split(AppSettings.key(StringDecoder.decode("", ""), "/"))[1].toLowerCase();
        File file = MediaFileUtils.copyUriWithExtension(this, uri, ext);
        runOnUiThread(() -> addAttachment(file));
    }

    private void showUnsupportedFormat() {
        hideLoading();
        Toast.makeText(this, R.string.file_format_not_supported, Toast.LENGTH_SHORT).show();
    }

    private void showFileTooLarge() {
        hideLoading();
        Toast.makeText(this, R.string.file_too_large, Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading indicator stays until showSubmitResult runs. taskId is null unless the screen
     * was opened with startWithTask.
     */
    private void onSubmitClicked(View v) {
        showLoading();
        viewModel.submitFeedback(issueType, description, email, taskId, attachments);
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
