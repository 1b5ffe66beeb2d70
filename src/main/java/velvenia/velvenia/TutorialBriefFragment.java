package velvenia.velvenia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import velvenia.velvenia.databinding.FragmentTutorialBriefBinding;

/**
 * Home tab of MainActivity. Sums up printing in three steps and offers to show the full tutorial.
 */
public class TutorialBriefFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTutorialBriefBinding binding = FragmentTutorialBriefBinding.inflate(inflater, container, false);
        // MainActivity hosts the home tab and starts the tutorial.
        binding.briefTutorialButtonShowMeHow.setOnClickListener(v -> ((MainActivity) requireActivity()).launchTutorial(v));
        return binding.getRoot();
    }
}
