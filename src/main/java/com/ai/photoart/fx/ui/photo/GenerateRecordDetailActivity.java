/*
 * Shows generated results one per page in a swipeable pager, opening on the record that was passed
 * in. The starting record is read from the launching intent or from saved state. The view model
 * then delivers the record list, and the first non-empty delivery is filtered to records with a
 * result file, handed to the pager adapter and searched for the starting page. Page swipes keep
 * currentIndex and currentRecord in step, the save and delete buttons act on currentRecord, and
 * currentRecord is written back to saved state so a recreated screen reopens on the same page.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.databinding.ActivityGenerateRecordDetailBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.viewmodel.RecordViewModel;
import com.generator.art.ai.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import com.ai.photoart.fx.settings.AppSettings;

public class GenerateRecordDetailActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    private static final String EXTRA_RECORD = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RECORD");
    private ActivityGenerateRecordDetailBinding binding;
    private RecordViewModel viewModel;
    private RecordPagerAdapter pagerAdapter;
    /**
     * Index of the shown page. It stays -1 until the loaded list locates currentRecord, and
     * updateCurrentRecord treats any negative value as no selection.
     */
    private int currentIndex = -1;
    @Nullable
    private ArrayList<CustomGenerateRecord> records;
    /**
     * The record on screen. It is seeded from the intent or saved state, replaced from records
     * whenever the page changes, and used by save, delete and onSaveInstanceState.
     */
    @Nullable
    CustomGenerateRecord currentRecord;

    private void observeViewModel() {
        // The observer uses this activity as its lifecycle owner, and loadRecords then starts
        // fetching the list that onRecordsLoaded receives.
        viewModel = new ViewModelProvider(this).get(RecordViewModel.class);
        viewModel.getRecordList().observe(this, this::onRecordsLoaded);
        viewModel.loadRecords();
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnSave.setOnClickListener(this::onSaveClicked);
        binding.btnDelete.setOnClickListener(this::onDeleteClicked);
        // The adapter reports a count of 0 until onRecordsLoaded supplies the list.
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only page selection moves the current record; the scroll callbacks are left
                // empty.
                currentIndex = i;
                updateCurrentRecord();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void onRecordsLoaded(List<CustomGenerateRecord> list) {
        // Only the first non-empty delivery builds the pages. Once records holds items, later
        // emissions, such as those after a delete, are ignored and the pager keeps its original
        // list.
        if (records != null && !records.isEmpty()) {
            return;
        }

        records = new ArrayList<>();
        // Records without a result file path are dropped, so positions here can differ from
        // positions in the delivered list.
        for (CustomGenerateRecord record : list) {
            if (!TextUtils.isEmpty(record.getResultFilePath())) {
                records.add(record);
            }
        }

        pagerAdapter.setRecords(records);

        // Finds the starting record using the record's equals method. If it is absent from the
        // filtered list, currentIndex keeps its old value (-1 on first load), and
        // updateCurrentRecord then sets currentRecord to null.
        if (records.contains(currentRecord)) {
            currentIndex = records.indexOf(currentRecord);
        }
        updateCurrentRecord();

        // Jumps without animation, so the pager opens directly on the chosen record.
        binding.viewPager.setCurrentItem(currentIndex, false);
        // The check is on the unfiltered list, so the screen closes only when no records exist at
        // all, not when every record lacks a result file.
        if (list.isEmpty()) {
            finish();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        // Passes currentRecord, which is null when no page is selected.
        GenerateRecordSaveActivity.start(GenerateRecordDetailActivity.this, currentRecord);
    }

    private void onDeleteClicked(View view) {
        CommonDialogFragment.showDeleteConfirmDialog(getSupportFragmentManager(), new DeleteDialogListener());
    }

    private void restoreRecord(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh launch reads the record from the intent; a recreated activity takes the copy
            // stored by onSaveInstanceState.
            currentRecord = getIntent().getParcelableExtra(EXTRA_RECORD);
        } else {
            currentRecord = savedInstanceState.getParcelable(EXTRA_RECORD);
        }
    }

    /**
     * Opens the detail pager on the given record, which travels as a Parcelable extra under
     * EXTRA_RECORD.
     */
    public static void start(Context context, CustomGenerateRecord record) {
        Intent intent = new Intent(context, GenerateRecordDetailActivity.class);
        intent.putExtra(EXTRA_RECORD, record);
        context.startActivity(intent);
    }

    /**
     * An index past the end falls back to the last record: 5 with 3 records gives index 2. A
     * negative index or an empty list leaves currentRecord null.
     */
    private void updateCurrentRecord() {
        if (currentIndex >= 0 && records != null && !records.isEmpty()) {
            if (records.size() > currentIndex) {
                currentRecord = records.get(currentIndex);
            } else {
                currentRecord = records.get(records.size() - 1);
            }
        } else {
            currentRecord = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        binding = ActivityGenerateRecordDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Order matters. currentRecord must be restored before observeViewModel, because
        // onRecordsLoaded uses it to choose the starting page, and setupViews must create
        // pagerAdapter before any records arrive.
        restoreRecord(savedInstanceState);
        setupViews();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLauncher.trackScreen(this, StringDecoder.decode("", ""));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the record currently shown, not the launching one, so a recreated screen reopens
        // on the page being viewed.
        outState.putParcelable(EXTRA_RECORD, currentRecord);
    }

    /**
     * Creates one item fragment per record; FragmentStatePagerAdapter keeps only saved state for
     * off-screen pages.
     */
    private static class RecordPagerAdapter extends FragmentStatePagerAdapter {
        private List<CustomGenerateRecord> records;

        public RecordPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void setRecords(List<CustomGenerateRecord> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return GenerateRecordItemFragment.newInstance(records.get(position));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE for every item makes notifyDataSetChanged rebuild all pages,
            // so the list given to setRecords replaces any existing fragments.
            return POSITION_NONE;
        }
    }

    private class DeleteDialogListener implements CommonDialogFragment.Callback {
        private DeleteDialogListener() {
        }

        @Override
        public void onConfirm() {
            // Deletion runs on the io scheduler, and the completion toast is shown on the main
            // thread. A failure reaches the empty error handler and shows no message.
            CustomRecordRepository.getInstance().delete(currentRecord)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        // The toast uses the application context rather than the activity.
                        Context context = getApplicationContext();
                        if (null != context)
                            Toast.makeText(context, R.string.deleted_tips, Toast.LENGTH_SHORT).show();
                    }, throwable -> {
                    });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {

        }
    }
}
