/*
 * Shows an open-response question in which the text and the blank input boxes flow together in a
 * flexbox `RecyclerView`. The question is taken from the arguments. Its description is turned into
 * a list of text and input items, followed by either the JSON `questionArray` or the `~~tf||`
 * markers found in the statement. The adapter reports each box's answer through `onSaveResponse`.
 * Submit is enabled only when every box has a non-empty answer. On click, the saved answers are
 * sent to the host activity, which must implement `FragmentSingleButtonInteractionCallback`, as an
 * `ACTION_OPEN_RESPONSE` intent.
 */
package com.norrolio.testamcatlib.fragments.questiontype

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.adapter.OpenResponseQuestionAdapter
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback
import com.norrolio.testamcatlib.model.Question
import com.norrolio.testamcatlib.model.QuestionArrayInfo
import com.norrolio.testamcatlib.utils.CommonUtils
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.json.JSONArray

class OpenResponseFragment : BaseAmcatQuestionFragment(), SpecialTagCallback,
    OpenResponseQuestionAdapter.OnGetResponseListener {
    lateinit var question: Question
    lateinit var submitBtn: AnswerSubmitButtonView
    lateinit var flSubmitButton: FrameLayout

    /**
     * Counts the input items added by parsing. `onSaveResponse` compares it against the number of
     * filled answers.
     */
    private var totalInputBox = 0
    private var totalQuestionCount = 0
    private val openResponseAnswer = ArrayList<String>()
    /**
     * Keyed by the position the adapter reports. It holds only non-empty answers, so its size is
     * the number of filled boxes.
     */
    private val openResponseAnswerMap = HashMap<Int, String>()

    /**
     * Ordered text and input items handed to the adapter. Their order is the display order.
     */
    val questionInfoList = ArrayList<QuestionArrayInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The arguments must contain the parcelable question, because `!!` throws if it is
            // absent.
            question = it.getParcelable<Question>("EXTRA_QUESTION_MODEL")!!
            totalQuestionCount = it.getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE")
        }
    }

    override fun assembleViewFromParts() {
        // A question with a passage gets the tabbed header. Otherwise a single tab is labelled
        // with the question number.
        if (question.passage != null) {
            setupViewForTabs(
                null, totalQuestionCount.toString(),
                question.questionNumber.toString(),
                false,
                true
            )
        } else {
            setupViewForSingleTab(
                CommonUtils.findString("label_question_no", R.string.label_question_no),
                null,
                totalQuestionCount.toString(),
                question.questionNumber.toString(),
                false,
                true
            )
        }
        setDataToInfoView(question.directions)

        // The submit button must exist before the question view is built. Adapter callbacks call
        // `enableButton` and `disableButton`, which read the lateinit `submitBtn`.
        bindSubmitButton(view)
        bindQuestionView()

        // Rebuilds the answer list from the map on each click, so earlier clicks leave no
        // duplicates behind.
        submitBtn.setOnClickListener {
            openResponseAnswer.clear()
            for (str in openResponseAnswerMap.values) {
                openResponseAnswer.add(str)
            }
            submitAnswer()
        }
    }

    /**
     * Splits each TEXT item of the statement into HTML text segments and input boxes. A box marker
     * looks like `~~tf||1||40||~~`, where the character after `||` is the type and the digits
     * before the closing `||~~` are the width.
     */
    private fun getFromQuestionStatement() {
        for (item in question.questionStatement) {
            if (item != null && "TEXT" == item.type) {
                val questionData = item.data
                var previousEnd = 0
                var end = 0
                var index = 0
                var prevSubString = ""

                // A marker can only start where at least seven characters remain. That leaves room
                // for the six-character prefix plus the type character.
                while (index + 6 < questionData.length) {

                    val checkQuery = questionData.substring(index, index + 6)

                    // Input box marker: ~~tf||<type>||<width>||~~, type '1' means numeric
                    if ("~~tf||" == checkQuery) {
                        // The scan starts after the type character and stops at the first `~`,
                        // which is the start of the closing `~~`.
                        end = index + 7
                        while (questionData[end] != '~') end += 1
                        /*PreviousEnd means that last tag tf end position, and the
                          text runs up to the first ~ of this marker*/
                        var before = questionData.substring(previousEnd, index)

                        // If the text before a box opens more `<b>` tags than it closes, `<b>` is
                        // prefixed to the next text segment so the bold carries on after the box.
                        // A pending prefix is consumed by the next segment.
                        if (prevSubString.isEmpty() && isContainBoldTag(before)) {
                            prevSubString = "<b>"

                        } else if (prevSubString.length > 0) {
                            before = prevSubString + before
                            prevSubString = ""
                        }

                        if (before.isNotEmpty()) {
                            val source =
                                Html.fromHtml(before, null, CustomHtmlTagHandler(before, this))
                            questionInfoList.add(
                                QuestionArrayInfo(true, source, null, null, 0, null)
                            )
                        }

                        // Type character `1` gives a numeric box. Any other character gives a
                        // string box.
                        val inputType = if (questionData[index + 6] == '1') "number" else "string"
                        index += 9
                        // Example `~~tf||1||40||~~` at index 0: `end` stops at 13, `index` becomes
                        // 9, and `substring(9, 11)` gives width 40.
                        val width = Integer.parseInt(questionData.substring(index, end - 2))

                        questionInfoList.add(
                            QuestionArrayInfo(
                                false,
                                null,
                                null,
                                inputType,
                                width,
                                null
                            )
                        )
                        totalInputBox += 1

                        // Skips the two closing `~` characters, so the next text segment starts
                        // right after the marker.
                        previousEnd = end + 2
                        index = previousEnd
                        continue
                    }
                    index += 1
                }
                // The text after the last marker is added as a final segment, with any pending
                // bold prefix in front of it.
                if (previousEnd >= questionData.length) continue
                var extraWord = questionData.substring(previousEnd)

                if(prevSubString.isNotEmpty()){
                    extraWord = prevSubString + extraWord
                }
                if (extraWord.isEmpty()) continue

                val source =
                    Html.fromHtml(extraWord, null, CustomHtmlTagHandler(extraWord, this))
                questionInfoList.add(
                    QuestionArrayInfo(
                        true,
                        source,
                        null,
                        null,
                        0,
                        null
                    )
                )
            }

        }
    }

    /**
     * True when opening tags outnumber closing ones. For example, `<b>a</b><b>c` has two opening
     * tags and one closing tag.
     */
    private fun isContainBoldTag(subHtmlTagBag: String): Boolean {
        val openingTag = countBoldTag(subHtmlTagBag, "<b>")
        val closingTag = countBoldTag(subHtmlTagBag, "</b>")
        return openingTag > closingTag
    }

    /**
     * Counts non-overlapping occurrences by jumping past each match. An empty text or pattern
     * counts as zero.
     */
    private fun countBoldTag(text: String, pattern: String): Int {
        if (text.isEmpty() || pattern.isEmpty()) return 0
        var count = 0
        var index = 0
        while (index != -1) {
            index = text.indexOf(pattern, index)
            if (index != -1) {
                count++
                index += pattern.length
            }
        }
        return count
    }

    /**
     * Each JSON object is either an output, which becomes a text item taken from its first
     * element's `TEXT`, or an input, which becomes a box with an id. Boxes increment
     * `totalInputBox` just as the statement markers do.
     */
    private fun getFromQuestionArray() {
        val questionArray = JSONArray(question.questionArray)
        val questionArrayLength = questionArray.length()
        for (i in 0 until questionArrayLength) {
            val questionInfoObject = questionArray.getJSONObject(i)
            if (questionInfoObject.getBoolean("isOutput")) {
                val outputArray = questionInfoObject.getJSONArray("output")

                var text = ""
                // An output with an empty array still adds a text item, built from an empty
                // string.
                if (outputArray.length() > 0) {
                    text = outputArray.getJSONObject(0).getString("TEXT")
                }


                val source = Html.fromHtml(text, null, CustomHtmlTagHandler(text, this))
                questionInfoList.add(
                    QuestionArrayInfo(
                        true,
                        source,
                        null,
                        null,
                        0,
                        null
                    )
                )

            } else {
                val inputArray = questionInfoObject.getJSONArray("input")
                val id = questionInfoObject.getString("id")
                // The input array is read by position: type, size, then width. The width must
                // parse as an integer.
                val inputType = inputArray.get(0).toString()
                val inputSize = inputArray.get(1).toString()
                val width = inputArray.get(2).toString().toInt()
                questionInfoList.add(
                    QuestionArrayInfo(
                        false,
                        null,
                        inputType,
                        inputSize,
                        width,
                        id
                    )
                )
                totalInputBox += 1
            }
        }
    }

    /**
     * Adds the description as a single text item, placed ahead of the parts parsed later.
     */
    private fun getFromQuestionDescription() {
        val questionDescription = question.questionDescription
        val sourcaList = ArrayList<Spanned>()
        val description = questionDescription.data

        if (description != null) {
            val source = Html.fromHtml(description, null, CustomHtmlTagHandler(description, this))
            sourcaList.add(source)
            questionInfoList.add(
                QuestionArrayInfo(
                    true,
                    source,
                    null,
                    null,
                    0,
                    null
                )
            )
        }
    }

    private fun initialiseWidgets(view: View?) {
        val rvQuestionData = view?.findViewById<RecyclerView>(R.id.rvQuestionData)
        // A row-direction flexbox lets text segments and boxes wrap inline like a sentence.
        val layoutManager = FlexboxLayoutManager(view?.context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        rvQuestionData?.layoutManager = layoutManager

        val questionDescription = question.questionDescription.data
        // The description is parsed first so it appears at the top of the list.
        if (questionDescription.isNotEmpty()) {
            getFromQuestionDescription()
        }

        // `questionArray` takes priority. The statement is parsed only when there is no array.
        if (question.questionArray != null) {
            getFromQuestionArray()
        } else if(question.questionStatement != null && question.questionStatement.isNotEmpty()){
            getFromQuestionStatement()
        }

        val adapter = OpenResponseQuestionAdapter(questionInfoList,this)
        rvQuestionData?.adapter = adapter
    }

    /**
     * Inflates the question layout without a parent, fills it, and adds it to the answer container
     * with 34-unit side margins converted by `CommonUtils.getDimensionsInPx`.
     */
    private fun bindQuestionView() {
        val inflatedView =
            View.inflate(activity, R.layout.fragment_open_response, null)
        initialiseWidgets(inflatedView)
        val params = flAnswerContainer.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            CommonUtils.getDimensionsInPx(34f),
            CommonUtils.getDimensionsInPx(0f),
            CommonUtils.getDimensionsInPx(34f),
            CommonUtils.getDimensionsInPx(0f)
        )
        flAnswerContainer.layoutParams = params
        flAnswerContainer.addView(inflatedView)
    }

    /**
     * The parameter is the fragment's own view, so this must run after `onCreateView`, or `!!`
     * throws. The button starts disabled until every box is filled.
     */
    private fun bindSubmitButton(view: View?) {
        submitBtn = createSubmitDemoButtonView()
        disableButton()
        flSubmitButton = view!!.findViewById(R.id.fl_container_base_amcat_submit_button)
        flSubmitButton.setBackgroundColor(CommonUtils.getColor(resources, R.color.white_full))
        flSubmitButton.removeAllViews()
        flSubmitButton.addView(submitBtn)
    }

    /**
     * Sends the answers collected in the click handler, in the order they were copied from the
     * map.
     */
    private fun submitAnswer() {
        val intent = Intent("ACTION_OPEN_RESPONSE")
        intent.putStringArrayListExtra(
            "EXTRA_OPEN_RESPONSE_ANSWER",
            openResponseAnswer
        )
        interactionListener.onActionPerformed(intent)
    }

    /**
     * Images and tables in the parsed HTML get no extra handling here.
     */
    override fun handleImageTag() {
    }

    override fun handleTableTag() {
    }

    /**
     * The old entry is always removed first, so clearing a box drops it from the count.
     */
    override fun onSaveResponse(position: Int, answer: String) {
        openResponseAnswerMap.remove(position)

        if (answer.length > 0) openResponseAnswerMap.put(position, answer)

        // Submit is allowed only when every parsed box has an answer. For example, with 3 boxes
        // the map needs 3 entries.
        if (openResponseAnswerMap.size == totalInputBox) {
            enableButton()
        } else {
            disableButton()
        }
    }

    override fun onNextClickListener() {}

    /**
     * Stores the host as the listener used by `submitAnswer`. A host that lacks the interface
     * causes an exception at attach time.
     */
    private fun handleOnAttach(context: Context) {
        if (context is FragmentSingleButtonInteractionCallback) {
            interactionListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    fun disableButton() {
        submitBtn.setButtonState(
            AnswerSubmitButtonView.DISABLED,
            CommonUtils.findString("submit_answer", R.string.submit_answer)
        )
    }

    fun enableButton() {
        submitBtn.setButtonState(
            AnswerSubmitButtonView.CONFIRM,
            CommonUtils.findString("submit_answer", R.string.submit_answer)
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        handleOnAttach(context)
    }

    /**
     * Both attach overloads route to the same check, so the listener is set by whichever one the
     * platform calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        handleOnAttach(activity)
    }

    companion object {
        /**
         * The bundle must contain `EXTRA_QUESTION_MODEL` and `EXTRA_TOTAL_QUESTIONS_IN_MODULE`, as
         * `onCreate` reads both.
         */
        @JvmStatic
        fun newInstance(args: Bundle) =
            OpenResponseFragment()
                .apply { arguments = args }
    }
}
