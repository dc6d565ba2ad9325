/*
 * Supplies the photo-selection screen with a demo photo path and a fixed face-info list.
 * prepareDemo returns the temp-file path at once and reports readiness through resultPath. If the
 * file already exists, that path is posted straight away. Otherwise null is posted first, and a
 * background task decodes the chosen raw resource, writes it to the path and then posts the path.
 * getFaceInfoList builds its list synchronously and returns it in a LiveData that already holds
 * the value.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.generator.art.ai.R;

import app.business.BusinessTypes;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelectViewModel extends ViewModel {

    private static final String logTag = StringDecoder.decode("", "");

    private final MutableLiveData<String> resultPath;


    public PhotoSelectViewModel() {
        resultPath = new MutableLiveData<>();
    }

    /**
     * Runs on a ThreadUtils worker, so the result goes out with postValue, because LiveData allows
     * setValue only on the main thread. Setting inDensity and inTargetDensity to the same device
     * dpi stops BitmapFactory from scaling the decoded image.
     */
    private void saveDemoBitmap(int resId, ImageMimeType mimeType, String savePath) {
        Resources res = App.context().getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = res.getDisplayMetrics().densityDpi;
        options.inTargetDensity = res.getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        MediaFileUtils.saveBitmapToPath(bitmap, mimeType, savePath);
        resultPath.postValue(savePath);
    }

    /**
     * Prepare demo
     *
     * @param demo Demo style name
     * @return Demo photo path
     */
    public String prepareDemo(String demo) {
        ImageMimeType mimeType = ImageMimeType.JPEG;
        String savePath = MediaFileUtils.getTempDirPath() + File.separator
                + StringDecoder.decode("", "") + demo + mimeType.getExtension();
        File demoFile = new File(savePath);
        if (demoFile.exists()) {
            resultPath.postValue(savePath);
            return savePath;
        }
        // Posting null first clears any earlier path, so observers can tell the file is still
        // being written.
        resultPath.postValue(null);
        int resId;
        // Matching ignores case, and any name that matches none of the three branches falls back
        // to demo1.
        if (demo.equalsIgnoreCase(StringDecoder.decode("", ""))) {
            resId = R.raw.demo2;
        } else if (demo.equalsIgnoreCase(StringDecoder.decode("", ""))) {
            resId = R.raw.demo3;
        } else if (demo.equalsIgnoreCase(StringDecoder.decode("", ""))) {
            resId = R.raw.demo4;
        } else {
            resId = R.raw.demo1;
        }
        ThreadUtils.execute(() -> saveDemoBitmap(resId, mimeType, savePath));
        return savePath;
    }


    public LiveData<String> getResultPath() {
        return resultPath;
    }

    /**
     * Get face info list
     *
     * @param businessType Business type
     * @return Face info list
     */
    public LiveData<ArrayList<LocalMediaFaceInfo>> getFaceInfoList(String businessType) {
        ArrayList<LocalMediaFaceInfo> list = new ArrayList<>();
        // Only the first entry depends on the business type; the other two entries are the same
        // for every type.
        if (BusinessTypes.parse(businessType) == BusinessTypes.TYPE_DEFAULT) {
            list.add(new LocalMediaFaceInfo(1, StringDecoder.decode("", "")));
        } else {
            list.add(new LocalMediaFaceInfo(1, StringDecoder.decode("", "")));
        }
        list.add(new LocalMediaFaceInfo(1, StringDecoder.decode("", "")));
        list.add(new LocalMediaFaceInfo(1, StringDecoder.decode("", "")));
        return new MutableLiveData<>(list);
    }
}
