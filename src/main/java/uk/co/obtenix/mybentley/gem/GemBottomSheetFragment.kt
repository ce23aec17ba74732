/*
 * Material bottom sheet dialog fragment, generic over an enum type, whose onCreateView inflates
 * the gem bottom-sheet list item layout through view binding without attaching it to the container
 * and then reads its textView.
 */
package uk.co.obtenix.mybentley.gem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import uk.co.obtenix.mybentley.databinding.LayoutListItemGemBottomsheetBinding

class GemBottomSheetFragment<T : Enum<*>> : BottomSheetDialogFragment() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LayoutListItemGemBottomsheetBinding.inflate(inflater, container, false)
        binding.gemBottomsheetTitle
        return null!!
    }
}
