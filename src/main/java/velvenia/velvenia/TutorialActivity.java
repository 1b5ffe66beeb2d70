package velvenia.velvenia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;

import velvenia.velvenia.databinding.ActivityTutorialBinding;
import velvenia.velvenia.databinding.FragmentTutorialSlideBinding;
import velvenia.velvenia.network.NetworkManager;

/**
 * Shows the tutorial slides. NetworkManager downloads them from the server's guide file into app
 * storage while the progress is shown; then each slide is a page of the pager, followed by the page
 * indicator. Skipping, or starting to print on the last slide, closes the tutorial.
 */
public class TutorialActivity extends AppCompatActivity {
    private static final String TAG = "TutorialActivity";
    private ActivityTutorialBinding binding;

    /**
     * Connection to the NetworkManager service. The slides are requested once it is bound.
     */
    private final ServiceConnection networkServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            NetworkManager networkManager = ((NetworkManager.LocalBinder) service).getService();
            // Results arrive on a NetworkManager thread, so they are handed to the UI thread.
            networkManager.setOnTutorialImageResultListener(new NetworkManager.GetTutorialImagesResultListener() {
                @Override
                public void onCompleted(String[] imageFiles) {
                    runOnUiThread(() -> showSlides(imageFiles));
                }

                @Override
                public void onProgressUpdate(int progress, String text) {
                    runOnUiThread(() -> showProgress(progress, text));
                }
            });
            networkManager.getTutorialImages(TutorialActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTutorialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //Lock the screen to sensor portrait mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        binding.tutorialSkipIntroButton.setOnClickListener(v -> finish());

        bindService(new Intent(this, NetworkManager.class), networkServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Progress -1 means no slide could be loaded, so there is nothing to show.
     */
    private void showProgress(int progress, String text) {
        Log.d(TAG, "Tutorial download progress " + progress + ": " + text);
        if (progress < 0) {
            finish();
            return;
        }
        binding.tutorialProgressBar.setProgress(progress);
        binding.tutorialTextView.setText(text);
    }

    /**
     * @param imageFiles names of the slide images in the app's files directory, in slide order
     */
    private void showSlides(String[] imageFiles) {
        Log.d(TAG, "Showing " + imageFiles.length + " tutorial slides");
        binding.tutorialProgressBar.setVisibility(View.GONE);
        binding.tutorialTextView.setVisibility(View.GONE);
        binding.pager.setAdapter(new SlideAdapter(imageFiles));
        binding.tutorialPageIndicator.setupWithViewPager(binding.pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(networkServiceConnection);
    }

    /**
     * One page per slide image. Only the last slide shows the start printing button.
     */
    private class SlideAdapter extends PagerAdapter {
        private final String[] imageFiles;

        SlideAdapter(String[] imageFiles) {
            this.imageFiles = imageFiles;
        }

        @Override
        public int getCount() {
            return imageFiles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FragmentTutorialSlideBinding slide = FragmentTutorialSlideBinding.inflate(getLayoutInflater(), container, true);
            File imageFile = new File(getFilesDir(), imageFiles[position]);
            slide.tutorialFragmentImageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
            slide.tutorialFragmentStartPrintingButton.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            slide.tutorialFragmentStartPrintingButton.setOnClickListener(v -> finish());
            return slide.getRoot();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
