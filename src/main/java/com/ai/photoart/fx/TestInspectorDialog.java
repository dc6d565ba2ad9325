/*
 * Non-cancelable dialog that shows and edits a set of UserPrefs values. onCreateView builds five
 * spinners, each backed by a value list and a label list of equal length that are matched by
 * position. The stored preference picks the initial row through indexOf, and each selection writes
 * the value at the chosen row back. Five switches are seeded from UserPrefs and write every change
 * straight back. The user id and device id are shown as text and copied to the clipboard on click.
 * setupDialog makes the window transparent, full-width and sized to its content, then applies the
 * requested DialogFragment style.
 */
package com.ai.photoart.fx;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogTestInspectorBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.users.UserHelper;
import com.generator.art.ai.R;
import com.quametix.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TestInspectorDialog extends DialogFragment {

    /**
     * View binding created in onCreateView; every listener below reaches its spinner or switch
     * through it.
     */
    private DialogTestInspectorBinding binding;

    /**
     * Static entry point. Exceptions from show, such as the IllegalStateException a
     * FragmentManager raises when committing after state is saved, are printed instead of
     * propagated.
     */
    public static void show(FragmentManager fm) {
        try {
            TestInspectorDialog dialog = new TestInspectorDialog();
            dialog.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogTestInspectorBinding.inflate(inflater, container, false);
        // The back button is then the only way out: outside taps and the system back key do not
        // dismiss the dialog.
        setCancelable(false);

        binding.backButton.setOnClickListener(this::onCancelClicked);

        // Row i of the level spinner maps to levelValues.get(i), so the label list must keep the
        // same order and length.
        final List<Integer> levelValues = Arrays.asList(0, 1, 2, 3);
        List<String> labels = Arrays.asList(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.test_spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item);
        binding.imgToImgButton.setAdapter(adapter);
        binding.imgToImgButton.setSelection(levelValues.indexOf(UserPrefs.getLevel(getContext())));
        binding.imgToImgButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the value at the chosen row rather than the row index; the two coincide
                // here only because the values run from 0 to 3.
                UserPrefs.setLevel(getContext(), levelValues.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The mode spinner uses the same parallel-list scheme with three values, 0 to 2.
        final List<Integer> modeValues = Arrays.asList(0, 1, 2);
        List<String> modeLabels = Arrays.asList(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(getContext(), R.layout.test_spinner_item, modeLabels);
        modeAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item);
        binding.customButton.setAdapter(modeAdapter);
        binding.customButton.setSelection(modeValues.indexOf(UserPrefs.getMode(getContext())));
        binding.customButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserPrefs.setMode(getContext(), modeValues.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // Row 0 holds null, so choosing it stores a null status. Arrays.asList accepts null and
        // indexOf finds it, so a stored null preselects row 0.
        final List<String> userStatusValues = Arrays.asList(
                null,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
        List<String> userStatusLabels = Arrays.asList(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );

        ArrayAdapter<String> userStatusAdapter = new ArrayAdapter<>(getContext(), R.layout.test_spinner_item, userStatusLabels);
        userStatusAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item);
        binding.imageEditorButton.setAdapter(userStatusAdapter);
        binding.imageEditorButton.setSelection(userStatusValues.indexOf(UserPrefs.getUserStatus(getContext())));
        binding.imageEditorButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserPrefs.setUserStatus(getContext(), userStatusValues.get(i));
                // Each status selection also replaces the UserManager's user info with a freshly
                // constructed UserInfo.
                UserManager.getInstance().setUserInfo(new UserInfo());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Offsets -1, 0 and 1 from a base of 14. Each label is formatted from three arguments: -1
        // gives 13, 14 and -1, and 1 gives 15, 14 and 1.
        final List<Integer> offsetValues = new ArrayList<>(Arrays.asList(-1, 0, 1));
        List<String> offsetLabels = new ArrayList<>();
        for (Integer val : offsetValues) {
            // Locale.ENGLISH keeps the formatted numbers independent of the device locale.
            offsetLabels.add(String.format(
                    Locale.ENGLISH,
                    StringDecoder.decode("", ""),
                    14 + val,
                    14,
                    val
            ));
        }
        ArrayAdapter<String> offsetAdapter = new ArrayAdapter<>(getContext(), R.layout.test_spinner_item, offsetLabels);
        offsetAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item);
        binding.customContainer.setAdapter(offsetAdapter);
        binding.customContainer.setSelection(offsetValues.indexOf(UserPrefs.getOffset(getContext())));
        binding.customContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserPrefs.setOffset(getContext(), offsetValues.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // Codes and display texts start as equal copies. Inserting at index 0 into both keeps
        // spinner row i pointing at countryCodes.get(i).
        List<String> countryCodes = RemoteConfigManager.getInstance().getCountryList();
        List<String> countryText = new ArrayList<>(countryCodes);
        // First entry stands for "no code selected"
        countryCodes.add(0, "");
        countryText.add(0, StringDecoder.decode("", ""));
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getContext(), R.layout.test_spinner_item, countryText);
        countryAdapter.setDropDownViewResource(R.layout.test_spinner_dropdown_item);
        binding.gridPhotoButton.setAdapter(countryAdapter);
        // The saved code selects its matching row; an empty saved code selects the leading row.
        binding.gridPhotoButton.setSelection(countryCodes.indexOf(UserPrefs.getCode(getContext())));
        binding.gridPhotoButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserPrefs.saveCode(getContext(), countryCodes.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each switch is set before its listener is attached, so seeding the initial state does
        // not write back to UserPrefs.
        binding.redoButton.setChecked(UserPrefs.isVip(getContext()));
        binding.redoButton.setOnCheckedChangeListener(this::onOptionOneToggled);

        binding.reportButton.setChecked(UserPrefs.isVibrateEnabled(getContext()));
        binding.reportButton.setOnCheckedChangeListener(this::onOptionTwoToggled);

        binding.libraryButton.setChecked(UserPrefs.isAdsEnabled(getContext()));
        binding.libraryButton.setOnCheckedChangeListener(this::onOptionThreeToggled);

        binding.business.setChecked(UserPrefs.isNotifyEnabled(getContext()));
        binding.business.setOnCheckedChangeListener(this::onOptionFourToggled);

        binding.makeVideoButton.setChecked(UserPrefs.isSoundEnabled(getContext()));
        binding.makeVideoButton.setOnCheckedChangeListener(this::onOptionFiveToggled);

        // With no user info, the uid falls back to an empty string. The value is captured once, so
        // the copy button copies the uid as it was when the view was built.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String uid = userInfo != null ? userInfo.getUid() : "";
        binding.rewardIntersCancelButton.setText(uid);
        binding.changeOriginButton.setOnClickListener(v -> onCopyUidClicked(uid, v));

        // The device id is likewise read once and captured by its copy listener.
        String deviceId = UserHelper.getDeviceId(getContext());
        binding.rewardButton.setText(deviceId);
        binding.boostButton.setOnClickListener(v -> onCopyDeviceIdClicked(deviceId, v));

        return binding.getRoot();
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Window layout changes have their own try block, so a failure there still lets the style
        // switch below run.
        try {
            Window window = dialog.getWindow();
            if (null != window) {
                // Colour 0 is fully transparent ARGB, so only the layout's own background shows;
                // zero decor padding lets the content reach the window edges.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.getDecorView().setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams attributes = window.getAttributes();
                // Full screen width, with height sized to the content.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (style) {
            // No-input style makes the window ignore focus and touches, then falls through, so it
            // also drops the title like the two styles below.
            case STYLE_NO_INPUT:
                Window window = dialog.getWindow();
                if (null != window) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            case STYLE_NO_TITLE:
            case STYLE_NO_FRAME:
                // An AppCompatDialog routes the feature request through its support method rather
                // than the plain Dialog call.
                if (dialog instanceof AppCompatDialog) {
                    ((AppCompatDialog) dialog).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                } else {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                break;
            default:
                break;
        }
    }

    private void onCancelClicked(View v) {
        // Dismisses even after the host's state has been saved, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Each toggle handler writes its switch's new state straight to the matching UserPrefs flag;
     * the vibrate, ads, notify and sound flags set here are the ones StringPicker reads.
     */
    private void onOptionOneToggled(CompoundButton buttonView, boolean isChecked) {
        UserPrefs.setVip(getContext(), isChecked);
    }

    private void onOptionTwoToggled(CompoundButton buttonView, boolean isChecked) {
        UserPrefs.setVibrateEnabled(getContext(), isChecked);
    }

    private void onOptionThreeToggled(CompoundButton buttonView, boolean isChecked) {
        UserPrefs.setAdsEnabled(getContext(), isChecked);
    }

    private void onOptionFourToggled(CompoundButton buttonView, boolean isChecked) {
        UserPrefs.setNotifyEnabled(getContext(), isChecked);
    }

    private void onOptionFiveToggled(CompoundButton buttonView, boolean isChecked) {
        UserPrefs.setSoundEnabled(getContext(), isChecked);
    }

    /**
     * Copies the uid captured in onCreateView, not a freshly read value.
     */
    private void onCopyUidClicked(String uid, View anchorView) {
        StringUtils.copyToClipboard(getContext(), uid);
    }

    private void onCopyDeviceIdClicked(String deviceId, View anchorView) {
        StringUtils.copyToClipboard(getContext(), deviceId);
    }

}
