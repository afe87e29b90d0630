/*
 * Shows the fifth instruction slide, which explains response time. It reads the `audio_module`
 * flag from the arguments set by `newInstance`. It then fills the text view with HTML found
 * through `CommonUtils.findString`. The image it shows depends on whether the module is audio or
 * video.
 */
package com.norrolio.testamcatlib.fragments.questiontype

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.utils.CommonUtils
import com.norrolio.testamcatlib.views.CustomTextView

class InstructionSlideFifthFragment : Fragment() {

    private var isAudioModule = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is missing, `getBoolean` returns false, so the slide falls back to the
            // video image.
            isAudioModule = it.getBoolean("audio_module")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_instruction_slide_fifth, container, false)
        // The pattern is a literal backslash followed by `n`, not a newline, so only escaped
        // sequences in the stored string are removed before the HTML is parsed.
        view.findViewById<CustomTextView>(R.id.tvResponseTime).text = Html.fromHtml(
            CommonUtils.findString(
                "text_fifth_slide",
                R.string.text_fifth_slide
            ).replace("\\n", "")
        )
        val ivResponseTime = view.findViewById<ImageView>(R.id.ivResponseTime)
        if (isAudioModule)
            ivResponseTime.setImageResource(R.drawable.response_time_audio)
        else
            ivResponseTime.setImageResource(R.drawable.response_time_video)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(isAudio: Boolean) =
            InstructionSlideFifthFragment()
                .apply {
                    // The key must match the one read in `onCreate`.
                    arguments = Bundle().apply {
                        putBoolean("audio_module", isAudio)
                    }
                }
    }
}
