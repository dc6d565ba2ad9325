/*
 * Lists the user's generation records, shows an empty layout when there are none, and routes a
 * tapped record by its status. A repository stream subscribed in onViewCreated drives the list,
 * and each emission replaces the adapter items. For a pending face-swap task, the server result is
 * queried on an io thread, downloaded to the output folder and written back to the stored record.
 * The updated record then opens the detail screen or shows a toast. Both subscriptions are kept so
 * they can be disposed before resubscribing and in onDestroy.
 */
package com.ai.photoart.fx.ui.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.VideoFaceswapResultResponse;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.databinding.FragmentGenerateRecordListBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.FaceSwapRepository;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.custom.CustomSwapGenerateActivity;
import com.ai.photoart.fx.ui.custom.adpater.GenerateRecordAdapter;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.generator.art.ai.R;
import com.quametix.common.http.beans.BaseResponse;
import com.quametix.common.http.download.FileDownloader;
import com.quametix.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GenerateRecordListFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("", "");
    private FragmentGenerateRecordListBinding binding;
    /**
     * Handle to the repository record stream; each subscribeRecords call replaces it.
     */
    private Disposable recordsDisposable;
    /**
     * Handle to the running result query; a new query disposes the previous one first.
     */
    private Disposable faceSwapDisposable;
    private GenerateRecordAdapter adapter;
    /**
     * Minimum accumulated scroll, in pixels, between visibility checks of the back-to-top button.
     */
    private final int SCROLL_THRESHOLD = 100;
    /**
     * Total vertical scroll since the top or since the last back-to-top tap, summed from
     * onScrolled deltas.
     */
    private int scrollOffset;
    private int scrollDelta;


    /**
     * Runs inside map on the io thread, so the blocking download and database writes stay off the
     * main thread. The record is re-read by primary key, so updates apply to the stored copy
     * rather than the tapped list item.
     */
    private static CustomGenerateRecord updateRecordResult(CustomGenerateRecord currentRecord, BaseResponse<VideoFaceswapResultResponse> result) throws Exception {
        CustomGenerateRecord record = CustomRecordRepository.getInstance().getRecord(currentRecord.getPrimaryKey());
        // A missing, failed or empty-URL response sets the task status and saves it. The result
        // path stays empty, so onFaceSwapSuccess shows its toast.
        if (null == result || !result.isSuccess() || result.getData() == null || TextUtils.isEmpty(result.getData().getResult_url())) {
            record.setFaceSwapTaskStatus(StringDecoder.decode("", ""));
            CustomRecordRepository.getInstance().update(record);
        } else {
            // The file name is the current time in milliseconds plus a fixed suffix, which keeps
            // separate downloads apart.
            String resultFilePath = ImageFileUtils.getOutputDir()
                    + File.separator
                    + System.currentTimeMillis()
                    + StringDecoder.decode("", "");
            // If the download returns false, nothing is saved and the record is returned without a
            // result path, which again ends in the toast.
            if (FileDownloader.download(result.getData().getResult_url(), resultFilePath)) {
                record.setResultFilePath(resultFilePath);
                record.setResultDuration(ImageAspectUtils.getVideoDuration(resultFilePath));
                CustomRecordRepository.getInstance().update(record);
            }
        }
        return record;
    }

    /**
     * Receives the record returned by updateRecordResult; an empty result path means no result
     * file was stored.
     */
    private void onFaceSwapSuccess(CustomGenerateRecord record) throws Exception {
        hideLoading();
        if (TextUtils.isEmpty(record.getResultFilePath())) {
            Toast.makeText(getContext(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        } else {
            GenerateRecordDetailActivity.start(getContext(), record);
        }
    }

    /**
     * An exception from the query, the download or a database step lands here, and the loading
     * state ends.
     */
    private void onFaceSwapError(Throwable throwable) throws Exception {
        hideLoading();
        Toast.makeText(getContext(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
    }

    public static GenerateRecordListFragment newInstance() {
        return new GenerateRecordListFragment();
    }

    private void fetchFaceSwapResult(CustomGenerateRecord record) {
        // Only one query runs at a time. Either the success handler or the error handler hides the
        // loading indicator.
        disposeFaceSwapSubscription();
        showLoading();
        faceSwapDisposable = FaceSwapRepository.getInstance()
                .queryFaceSwapResult(record.getFaceSwapTaskId())
                .subscribeOn(Schedulers.io())
                .map(result -> updateRecordResult(record, result))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFaceSwapSuccess, this::onFaceSwapError);
    }

    private void disposeRecordsSubscription() {
        if (recordsDisposable != null && !recordsDisposable.isDisposed()) {
            recordsDisposable.dispose();
        }
    }

    private void disposeFaceSwapSubscription() {
        if (faceSwapDisposable != null && !faceSwapDisposable.isDisposed()) {
            faceSwapDisposable.dispose();
        }
    }

    private void subscribeRecords() {
        disposeRecordsSubscription();
        // Each emission is delivered on the main thread to onRecordsLoaded, which replaces the
        // list contents.
        recordsDisposable = CustomRecordRepository.getInstance().observeRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecordsLoaded);
    }

    private void setupViews() {
        binding.btnGotoTop.setOnClickListener(this::onScrollToTopClicked);
        adapter = new GenerateRecordAdapter();
        adapter.setOnItemClickListener(this::onRecordClicked);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset measures distance from the top, while scrollDelta only limits how
                // often the check runs. With a 2000 px screen and a threshold of 100, the button
                // appears at the first check after the offset passes 1000.
                scrollOffset += dy;
                scrollDelta += dy;

                if (Math.abs(scrollDelta) >= SCROLL_THRESHOLD) {
                    scrollDelta = 0;
                    binding.btnGotoTop.setVisibility(scrollOffset <= DisplayUtils.getScreenHeight(getContext()) / 2 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void onRecordsLoaded(List<CustomGenerateRecord> list) throws Exception {
        LogUtils.debug(TAG, StringDecoder.decode("", "") + list);
        if (null == list || list.isEmpty()) {
            binding.lyEmpty.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.lyEmpty.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            // The adapter gets a new ArrayList holding the emitted items.
            adapter.setItems(new ArrayList<>(list));
        }
    }

    private void onScrollToTopClicked(View view) {
        // The counters are reset together with the jump, so the button stays hidden until the user
        // scrolls down again.
        binding.recyclerView.scrollToPosition(0);
        scrollOffset = 0;
        scrollDelta = 0;
        binding.btnGotoTop.setVisibility(View.GONE);
    }

    private void onRecordClicked(CustomGenerateRecord record) {
        // 0 and 1 reopen generation, 2 queries the pending result, 3 shows the result, 4 shows the failure
        switch (TemplateStatus.getStatus(record)) {
            case 0 -> {
                CustomSwapGenerateActivity.start(getContext(), record);
            }
            case 1 -> {
                CustomSwapGenerateActivity.start(getContext(), record);
            }
            // A successful query opens the detail screen only if a result file was saved.
            case 2 -> {
                fetchFaceSwapResult(record);
            }
            case 3 -> {
                GenerateRecordDetailActivity.start(getContext(), record);
            }
            case 4 -> {
                // The stored error is compared with two fixed codes to choose the dialog text. Any
                // other value, including null, gets the generic upload-failure text.
                String faceSwapTaskError = record.getFaceSwapTaskError();
                int title, desc;
                if (StringDecoder.decode("", "").equals(faceSwapTaskError)) {
                    title = R.string.result_prohibited_content_title;
                    desc = R.string.result_prohibited_content_desc;
                } else if (StringDecoder.decode("", "").equals(faceSwapTaskError)) {
                    title = R.string.result_no_face_detected_title;
                    desc = R.string.result_no_face_detected_desc;
                } else {
                    title = R.string.upload_failed_title;
                    desc = R.string.upload_failed_desc;
                }
                CommonDialogFragment.showTopImageDialog(getChildFragmentManager(),
                        R.drawable.ic_custom_swap_generate_failed,
                        getString(title),
                        getString(desc),
                        R.string.retry, R.string.cancel,
                        new CommonDialogFragment.Callback() {
                            @Override
                            public void onConfirm() {
                                // Retry reopens the generation screen for the same record.
                                CustomSwapGenerateActivity.start(getContext(), record);
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the binding is created here; listeners and the record stream are attached in
        // onViewCreated.
        binding = FragmentGenerateRecordListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing both handles here stops the record stream and any pending query from calling
        // back after the fragment is destroyed.
        disposeFaceSwapSubscription();
        disposeRecordsSubscription();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        subscribeRecords();
    }

}
