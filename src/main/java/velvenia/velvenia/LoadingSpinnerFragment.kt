package velvenia.velvenia

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import velvenia.velvenia.databinding.FragmentLoadingSpinnerBinding

/**
 * A spinner shown while the app waits for the server. Only a cancellable spinner shows its cancel
 * button and closes on back; both end in onCancelled.
 */
class LoadingSpinnerFragment(
    private val allowCancel: Boolean,
    private val onCancelled: (DialogInterface) -> Unit
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentLoadingSpinnerBinding.inflate(inflater, container, false)
        isCancelable = allowCancel

        binding.btnCancel.visibility = if (allowCancel) View.VISIBLE else View.GONE
        // Cancelling the dialog dismisses it and reaches onCancel, as the back key does.
        binding.btnCancel.setOnClickListener { _ -> requireDialog().cancel() }

        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelled(dialog)
    }
}
