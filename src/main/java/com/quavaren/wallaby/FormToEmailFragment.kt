/*
 * Shows a configured list of headings, text, spacers and input fields in a RecyclerView, then
 * checks the answers and hands them to an email app as one plain-text message. onAttach reads the
 * FormToEmail configuration from the arguments and opens the saved-answers preferences.
 * onCreateView styles the title and builds FormAdapter, which prefills each input from those
 * preferences. Each input holder attaches a FormTextWatcher or FormYesNoListener that writes edits
 * straight into the adapter's FormItemAndValue list. The submit row calls onSubmitClicked, which
 * checks minimum lengths, saves or clears each answer, and starts an ACTION_SENDTO chooser.
 */
package com.quavaren.wallaby

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.google.android.material.button.MaterialButton
import com.quavaren.wallaby.databinding.ItemFormToEmailHeadingBinding
import com.quavaren.wallaby.databinding.ItemFormToEmailInputLongBinding
import com.quavaren.wallaby.databinding.ItemFormToEmailInputShortBinding
import com.quavaren.wallaby.databinding.ItemFormToEmailInputYesNoBinding
import com.quavaren.wallaby.databinding.ItemFormToEmailTextBinding
import com.quavaren.wallaby.feature.FormToEmail
import com.jacobsmedia.view.AlertDialogFragment
import edu.utexas.android.kut.R

/**
 * Form to Email:
 *
 * This fragment presents the user with a list of questions or instructions and then submits their
 * answers by email.
 */
class FormToEmailFragment : Fragment() {

    /**
     * Form definition taken from the arguments in onAttach. Every holder reads its colors, style
     * flags and item text, so no view may be created before attach has run.
     */
    private lateinit var feature: FormToEmail
    /**
     * The host activity, cast on attach. A host that does not implement EventTrackerInterface
     * makes onAttach throw ClassCastException.
     */
    private lateinit var eventTracker: EventTrackerInterface
    /**
     * Saved answers keyed by each input item's key. They are read when the adapter is built and
     * rewritten on every successful submit.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Its items list is the single store of current answers. The holders' watchers write to it and
     * onSubmitClicked reads it.
     */
    private lateinit var formAdapter: FormAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The file name is a constant, so every instance of this fragment shares it. Two forms
        // whose inputs use the same key read and overwrite the same saved answer.
        sharedPreferences = context.getSharedPreferences("saved_forms", Context.MODE_PRIVATE)
        eventTracker = context as EventTrackerInterface

        // Missing arguments fail here, before onCreateView could touch an uninitialized feature.
        val args = arguments
        if (args == null) {
            throw IllegalArgumentException("missing args")
        }

        // API 33 and later use the type-safe getParcelable overload, and older versions use the
        // deprecated untyped one. A null result from either throws.
        feature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(FEATURE, FormToEmail::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<FormToEmail>(FEATURE)
        } ?: throw IllegalArgumentException("missing args")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_form_to_email, container, false)
        // Views are looked up by ID rather than through a generated binding. A layout missing
        // either view throws NullPointerException naming the resource.
        val listFormToEmail = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list_form_to_email)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.list_form_to_email))
        val textFormToEmailTitle = ViewBindings.findChildViewById<TextView>(view, R.id.text_form_to_email_title)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.text_form_to_email_title))
        // The root background covers the whole screen, including the area behind the list rows.
        view.setBackgroundColor(feature.colors.background)

        // With showTitle off, the title view is hidden and none of its colors or text are applied.
        if (feature.showTitle) {
            textFormToEmailTitle.setBackgroundColor(feature.colors.titleBackground)
            textFormToEmailTitle.setTextColor(feature.colors.titleText)
            textFormToEmailTitle.text = feature.name
            // The text sits at the bottom of the title view. Horizontally it is placed at the
            // start or centered, depending on titleAlignStart.
            textFormToEmailTitle.gravity = Gravity.BOTTOM or if (feature.titleAlignStart) Gravity.START else Gravity.CENTER_HORIZONTAL
        } else {
            textFormToEmailTitle.isVisible = false
        }

        // The adapter reads sharedPreferences while building its list, so this must run after
        // onAttach.
        formAdapter = FormAdapter(feature.items)

        listFormToEmail.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = formAdapter
        }

        return view
    }

    /**
     * Runs in two passes. The first validates and stops at the first long or short input shorter
     * than its minLength, showing an alert with nothing saved or sent. The second builds the
     * message body and updates the saved answers in list order.
     */
    private fun onSubmitClicked() {
        for (formItemAndValue in formAdapter.items) {
            val item = formItemAndValue.item
            if (item.type != "input") {
                continue
            }
            when (item.inputType) {
                "long", "short" -> {
                    val minLength = item.minLength
                    // A null value counts as length 0. Example: minLength 3 with "ab" gives 2 < 3
                    // and blocks the submit. A minLength of 0 never blocks, even for an empty
                    // field.
                    if (minLength > 0 && formItemAndValue.value?.length ?: 0 < minLength) {
                        AlertDialogFragment.newInstance(R.string.feature_form_to_email_missing_title, R.string.feature_form_to_email_missing_message, false)
                            .show(childFragmentManager, "ALERT")
                        return
                    }
                }
            }
        }
        val text = StringBuilder()
        val editor = sharedPreferences.edit()
        // Items are written in adapter order, so the message follows the on-screen order of the
        // form.
        for (formItemAndValue in formAdapter.items) {
            val item = formItemAndValue.item
            when (item.type) {
                "input" -> {
                    // The same key labels the line in the message and names the saved preference.
                    val key = item.key
                    // Each input contributes one "key: value" line. With no answer, a text field
                    // sends nothing and a yes/no question sends the Yes that it shows.
                    text.appendLine("$key: ${formItemAndValue.value ?: if (item.inputType == "long" || item.inputType == "short") "" else getString(R.string.feature_form_to_email_yes)}")

                    // Empty answers are removed from the saved form, others are kept for next time
                    if (formItemAndValue.value?.let { if (it.isEmpty()) editor.remove(key) else editor.putString(key, it) } == null) {
                        // let returns the editor for any non-null value, so this branch runs only
                        // when the item never received an answer. Its key is then cleared as well.
                        editor.remove(key)
                    }
                }
                else -> {
                    // A non-input item reaches the message only when includedInMessage is set. A
                    // spacer adds a blank line, and any other type adds its displayText followed
                    // by a line break.
                    if (item.includedInMessage) {
                        if (item.type != "spacer") {
                            text.append(item.displayText)
                        }
                        text.appendLine()
                    }
                }
            }
        }
        // Answers are committed before the email app opens, so they persist even if the user
        // cancels the chooser.
        editor.apply()
        // text is empty only when the form has no inputs and no other item is included in the
        // message. In that case nothing is launched.
        if (text.isNotEmpty()) {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle mailto
            // links. Recipients, subject and body travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                // Each comma-separated entry becomes one recipient exactly as written, with no
                // trimming. Three entries give three recipients.
                putExtra(Intent.EXTRA_EMAIL, feature.emailAddresses.split(",").toTypedArray())
                putExtra(Intent.EXTRA_SUBJECT, feature.emailSubject)
                putExtra(Intent.EXTRA_TEXT, text.toString())
            }

            startActivity(Intent.createChooser(intent, getString(R.string.feature_send_email_choose)))
        }
    }

    /**
     * Holds one FormItemAndValue per configured item plus a trailing submit row. Layout resource
     * IDs serve as view types: getItemViewType chooses one and onCreateViewHolder inflates it.
     */
    inner class FormAdapter(formItems: List<FormToEmail.FormItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Only input items start with a saved value. A key never saved, and any non-input item,
         * starts as null.
         */
        val items = ArrayList<FormItemAndValue>(formItems.size).apply {
            formItems.forEach {
                val value = if (it.type == "input") {
                    sharedPreferences.getString(it.key, null)
                } else {
                    null
                }
                add(FormItemAndValue(it, value))
            }
        }

        /**
         * The extra position is the submit row, which has no entry in items.
         */
        override fun getItemCount(): Int = items.size + 1

        /**
         * Example: with three items, position 3 is the submit row in its modern or classic form.
         * An input whose inputType is neither long nor short is shown as yes/no, and an unknown
         * item type falls back to the spacer layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == items.size -> {
                    if (feature.modernStyle) {
                        R.layout.item_form_to_email_submit_modern
                    } else {
                        R.layout.item_form_to_email_submit_classic
                    }
                }
                items[position].item.type == "heading" -> {
                    R.layout.item_form_to_email_heading
                }
                items[position].item.type == "spacer" -> {
                    R.layout.item_form_to_email_space
                }
                items[position].item.type == "text" -> {
                    R.layout.item_form_to_email_text
                }
                items[position].item.type == "input" -> {
                    when (items[position].item.inputType) {
                        "long" -> R.layout.item_form_to_email_input_long
                        "short" -> R.layout.item_form_to_email_input_short
                        else -> R.layout.item_form_to_email_input_yes_no
                    }
                }
                else -> {
                    R.layout.item_form_to_email_space
                }
            }
        }

        /**
         * The submit row is skipped because its holder has nothing to bind. Every holder created
         * below extends FormItemViewHolder, so the cast holds for every view type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val formHolder = holder as FormItemViewHolder
            if (position < items.size) {
                formHolder.bind(items[position])
            }
        }

        /**
         * Styling that depends only on feature is applied once here or in each holder's init.
         * Per-row data is applied later in bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                R.layout.item_form_to_email_heading -> HeadingViewHolder(
                    ItemFormToEmailHeadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                R.layout.item_form_to_email_input_long -> InputLongViewHolder(
                    ItemFormToEmailInputLongBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                R.layout.item_form_to_email_input_short -> InputShortViewHolder(
                    ItemFormToEmailInputShortBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                R.layout.item_form_to_email_input_yes_no -> InputYesNoViewHolder(
                    ItemFormToEmailInputYesNoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                // The classic submit row is a MaterialButton. It is colored through its tint list,
                // and its text and click handler are set once at creation.
                R.layout.item_form_to_email_submit_classic -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_to_email_submit_classic, parent, false)
                    val buttonFormToEmailItemClassic = ViewBindings.findChildViewById<MaterialButton>(view, R.id.button_form_to_email_item_classic)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.button_form_to_email_item_classic))
                    SubmitClassicViewHolder(
                        view
                    ).also {
                        buttonFormToEmailItemClassic.setTextColor(feature.colors.buttonText)
                        buttonFormToEmailItemClassic.backgroundTintList = feature.colors.buttonBackground
                        buttonFormToEmailItemClassic.text = feature.submitTitle
                        buttonFormToEmailItemClassic.setOnClickListener {
                            onSubmitClicked()
                        }
                    }
                }
                // The modern layout's root is itself the TextView, so the inflated view is cast
                // directly and given the drawable built by the colors object.
                R.layout.item_form_to_email_submit_modern -> {
                    val textView = LayoutInflater.from(parent.context).inflate(R.layout.item_form_to_email_submit_modern, parent, false) as TextView
                    SubmitModernViewHolder(
                        textView
                    ).also {
                        textView.setTextColor(feature.colors.buttonText)
                        textView.background = feature.colors.getButtonBackgroundDrawable()
                        textView.text = feature.submitTitle
                        textView.setOnClickListener {
                            onSubmitClicked()
                        }
                    }
                }
                R.layout.item_form_to_email_text -> TextViewHolder(
                    ItemFormToEmailTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                else -> {
                    // The spacer layout holds both a classic Space and a modern View. Exactly one
                    // is shown, and the modern one is filled with the foreground color.
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_to_email_space, parent, false)
                    val spaceFormToEmailClassic = ViewBindings.findChildViewById<Space>(view, R.id.space_form_to_email_classic)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.space_form_to_email_classic))
                    val spaceFormToEmailModern = ViewBindings.findChildViewById<View>(view, R.id.space_form_to_email_modern)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.space_form_to_email_modern))
                    SpaceViewHolder(view).also {
                        if (feature.modernStyle) {
                            spaceFormToEmailClassic.isVisible = false
                            spaceFormToEmailModern.isVisible = true
                            spaceFormToEmailModern.setBackgroundColor(feature.colors.foreground)
                        } else {
                            spaceFormToEmailClassic.isVisible = true
                            spaceFormToEmailModern.isVisible = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing the row type.
     */
    abstract class FormItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(itemAndValue: FormItemAndValue)
    }

    inner class HeadingViewHolder(private val binding: ItemFormToEmailHeadingBinding) :
        FormItemViewHolder(binding.root) {

        init {
            binding.textFormToEmailHeading.apply {
                // Modern headings are all caps at normal weight. Classic headings keep their case
                // and are bold.
                if (feature.modernStyle) {
                    isAllCaps = true
                    setTypeface(null, Typeface.NORMAL)
                } else {
                    isAllCaps = false
                    setTypeface(null, Typeface.BOLD)
                }
                setTextColor(feature.colors.foreground)
            }
        }

        /**
         * "center" centers both ways and "right" maps to END. Any other alignment value maps to
         * START.
         */
        override fun bind(itemAndValue: FormItemAndValue) {
            binding.textFormToEmailHeading.also {
                it.gravity = when (itemAndValue.item.alignment) {
                    "center" -> Gravity.CENTER
                    "right" -> Gravity.END
                    else -> Gravity.START
                }
                it.text = itemAndValue.item.displayText
            }
        }
    }

    inner class TextViewHolder(private val binding: ItemFormToEmailTextBinding) : FormItemViewHolder(binding.root) {

        init {
            binding.textFormToEmailItem.setTextColor(feature.colors.foreground)
        }

        /**
         * Uses the same alignment mapping as headings.
         */
        override fun bind(itemAndValue: FormItemAndValue) {
            binding.textFormToEmailItem.also {
                it.gravity = when (itemAndValue.item.alignment) {
                    "center" -> Gravity.CENTER
                    "right" -> Gravity.END
                    else -> Gravity.START
                }
                it.text = itemAndValue.item.displayText
            }
        }
    }

    /**
     * The binding holds both a classic field and a modern text-input layout. init shows one of
     * them, and bind attaches its listeners to the visible one.
     */
    inner class InputLongViewHolder(private val binding: ItemFormToEmailInputLongBinding) :
        FormItemViewHolder(binding.root) {

        init {
            binding.textFormToEmailRequired.setTextColor(feature.colors.foreground)

            binding.apply {
                if (feature.modernStyle) {
                    inputFormToEmailLong.isVisible = false
                    inputLayoutFormToEmailLong.isVisible = true

                    inputFormToEmailLongModern.setTextColor(feature.colors.foreground)

                    // The empty state array matches every state, so it must come last. Focused
                    // boxes use the full foreground color, and all others use that color at alpha
                    // 204 of 255. Example: 0xFF336699 becomes 0xCC336699 when unfocused.
                    val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf())
                    val normalColor = feature.colors.foreground
                    val activeColor = ColorUtils.setAlphaComponent(normalColor, 204) // 80%
                    val colors = intArrayOf(normalColor, activeColor)
                    inputLayoutFormToEmailLong.boxStrokeColorStateList = ColorStateList(states, colors)
                    inputLayoutFormToEmailLong.defaultHintTextColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(feature.colors.foreground, 153)) // 60%
                } else {
                    inputFormToEmailLong.isVisible = true
                    inputLayoutFormToEmailLong.isVisible = false
                }
            }
        }

        /**
         * A recycled holder gets a new focus listener and a new text watcher on each bind, so
         * edits always reach the item currently shown.
         */
        override fun bind(itemAndValue: FormItemAndValue) {
            val item = itemAndValue.item

            if (feature.modernStyle) {
                binding.inputLayoutFormToEmailLong.hint = item.displayText
                // Constructing the listener registers it on the field. It also shows the required
                // indicator only when minLength is above zero.
                LengthFocusListener(
                    binding.inputFormToEmailLongModern,
                    binding.textFormToEmailRequired,
                    item.minLength,
                    feature.colors.foreground,
                    feature.colors.highlight
                )
            } else {
                binding.inputFormToEmailLong.hint = item.displayText
                LengthFocusListener(
                    binding.inputFormToEmailLong,
                    binding.textFormToEmailRequired,
                    item.minLength,
                    feature.colors.foreground,
                    feature.colors.highlight
                )
            }

            val inputField = if (feature.modernStyle) {
                binding.inputFormToEmailLongModern
            } else {
                binding.inputFormToEmailLong
            }

            // The old watcher must be removed before the text is set. Otherwise the new row's text
            // would be stored into the previous row's value.
            textWatcher?.let {
                inputField.removeTextChangedListener(it)
            }
            // A null value clears the field. The previous watcher is already detached and the new
            // one is not yet added, so this assignment changes no item.
            inputField.text = itemAndValue.value?.let { SpannableStringBuilder(it) }
            textWatcher = FormTextWatcher(itemAndValue)
            inputField.addTextChangedListener(textWatcher)
        }

        /**
         * The watcher currently on the visible field, kept so the next bind can detach it.
         */
        private var textWatcher: FormTextWatcher? = null
    }

    /**
     * Works like the long holder but with the short layouts. bind also sets the required
     * indicator's visibility directly.
     */
    inner class InputShortViewHolder(private val binding: ItemFormToEmailInputShortBinding) :
        FormItemViewHolder(binding.root) {

        init {
            binding.textFormToEmailRequired.setTextColor(feature.colors.foreground)

            binding.apply {
                if (feature.modernStyle) {
                    inputFormToEmailShort.isVisible = false
                    inputLayoutFormToEmailShort.isVisible = true

                    inputFormToEmailShortModern.setTextColor(feature.colors.foreground)

                    val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf())
                    val normalColor = feature.colors.foreground
                    val activeColor = ColorUtils.setAlphaComponent(normalColor, 204) // 80%
                    val colors = intArrayOf(normalColor, activeColor)
                    inputLayoutFormToEmailShort.boxStrokeColorStateList = ColorStateList(states, colors)
                    inputLayoutFormToEmailShort.defaultHintTextColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(feature.colors.foreground, 153)) // 60%


                } else {
                    inputFormToEmailShort.isVisible = true
                    inputLayoutFormToEmailShort.isVisible = false
                }
            }
        }

        override fun bind(itemAndValue: FormItemAndValue) {
            val item = itemAndValue.item

            // INVISIBLE rather than GONE keeps the indicator's space in the layout.
            binding.textFormToEmailRequired.visibility = if (item.minLength > 0) View.VISIBLE else View.INVISIBLE

            if (feature.modernStyle) {
                binding.inputLayoutFormToEmailShort.hint = item.displayText
                LengthFocusListener(
                    binding.inputFormToEmailShortModern,
                    binding.textFormToEmailRequired,
                    item.minLength,
                    feature.colors.foreground,
                    feature.colors.highlight
                )
            } else {
                binding.inputFormToEmailShort.hint = item.displayText
                LengthFocusListener(
                    binding.inputFormToEmailShort,
                    binding.textFormToEmailRequired,
                    item.minLength,
                    feature.colors.foreground,
                    feature.colors.highlight
                )
            }

            val inputField = if (feature.modernStyle) {
                binding.inputFormToEmailShortModern
            } else {
                binding.inputFormToEmailShort
            }

            // Detaching first keeps the new text from being written into the previously bound
            // item.
            textWatcher?.let {
                inputField.removeTextChangedListener(it)
            }
            inputField.text = itemAndValue.value?.let { SpannableStringBuilder(it) }
            textWatcher = FormTextWatcher(itemAndValue)
            inputField.addTextChangedListener(textWatcher)
        }

        private var textWatcher: FormTextWatcher? = null

    }

    /**
     * The answer stored is the label of the checked radio button. On bind, the checked button
     * mirrors the stored value.
     */
    inner class InputYesNoViewHolder(private val binding: ItemFormToEmailInputYesNoBinding) : FormItemViewHolder(binding.root) {

        override fun bind(itemAndValue: FormItemAndValue) {
            binding.radioFormToEmailItemYes.also {
                // Labels come from the layout text, so the saved and emailed answer is the
                // displayed label. A saved value matches No only while it still equals that label.
                val yesTitle = it.text.toString()
                val noTitle = binding.radioFormToEmailItemNo.text.toString()
                // The listener is removed while checking, so rebinding writes nothing to the item.
                // A null value, or any value other than the No label, checks Yes, which agrees
                // with the Yes that onSubmitClicked sends for a null value.
                binding.radioGroupFormToEmailItem.setOnCheckedChangeListener(null)
                binding.radioGroupFormToEmailItem.check(if (noTitle == itemAndValue.value) R.id.radio_form_to_email_item_no  else R.id.radio_form_to_email_item_yes)
                binding.radioGroupFormToEmailItem.setOnCheckedChangeListener(FormYesNoListener(itemAndValue, yesTitle, noTitle))
            }
        }

        init {
            // These colors depend only on feature, so they are set once per holder.
            val tintList = ColorStateList.valueOf(feature.colors.foreground)
            binding.radioFormToEmailItemYes.also {
                it.setTextColor(feature.colors.foreground)
                @Suppress("DEPRECATION")
                it.setButtonTintList(tintList)
            }
            binding.radioFormToEmailItemNo.also {
                it.setTextColor(feature.colors.foreground)
                @Suppress("DEPRECATION")
                it.setButtonTintList(tintList)
            }
        }
    }

    /**
     * Spacer and submit rows carry no per-item data, so their bind does nothing. Their styling is
     * done in onCreateViewHolder.
     */
    inner class SpaceViewHolder(view: View) : FormItemViewHolder(view) {
        override fun bind(itemAndValue: FormItemAndValue) {
        }
    }

    inner class SubmitClassicViewHolder(view: View) : FormItemViewHolder(view) {
        override fun bind(itemAndValue: FormItemAndValue) {
        }
    }

    inner class SubmitModernViewHolder(view: View) : FormItemViewHolder(view) {
        override fun bind(itemAndValue: FormItemAndValue) {
        }
    }

    /**
     * Writes the matching label into the shared FormItemAndValue. A checkedId that is neither
     * button, such as -1 after a cleared check, sets the value to null.
     */
    class FormYesNoListener(
        private val itemAndValue: FormItemAndValue,
        private val yesValue: String,
        private val noValue: String,
    ) : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.radio_form_to_email_item_yes -> {
                    itemAndValue.value = yesValue
                }
                R.id.radio_form_to_email_item_no -> {
                    itemAndValue.value = noValue
                }
                else -> {
                    itemAndValue.value = null
                }
            }
        }
    }

    /**
     * Copies the whole text into the item after each edit. An emptied field gives an empty string,
     * which onSubmitClicked removes from the saved answers.
     */
    class FormTextWatcher(private val itemAndValue: FormItemAndValue) : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }

        override fun afterTextChanged(editable: Editable?) {
            itemAndValue.value = editable?.toString()
        }
    }

    /**
     * value is mutable and shared: watchers and listeners write it, and onSubmitClicked reads it.
     * The object lives in the adapter's list, so an answer outlasts its row being scrolled away
     * and recycled.
     */
    data class FormItemAndValue(val item: FormToEmail.FormItem, var value: String?)

    /**
     * Colors the required indicator when the field loses focus, showing whether the typed text
     * reaches minLength.
     */
    class LengthFocusListener(
        private val input: TextView,
        private val indicator: TextView,
        private val minLength: Int,
        private val normalColor: Int,
        private val highlightColor: Int,
        )
        : View.OnFocusChangeListener {

        init {
            // Registering in init replaces any focus listener the field already had. That is how a
            // rebind swaps out the previous row's listener.
            input.onFocusChangeListener = this

            indicator.visibility = if (minLength > 0) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Only a loss of focus recolors the indicator. Example: minLength 5 with 3 characters
         * typed gives highlightColor, and 5 or more restores normalColor. With minLength 0 nothing
         * changes.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (!hasFocus && minLength > 0) {
                indicator.setTextColor(if (input.length() < minLength) highlightColor else normalColor)
            }
        }
    }

    companion object {

        /**
         * Bundle key for the parcelled FormToEmail, used by both newInstance and onAttach.
         */
        private const val FEATURE = "com.quavaren.wallaby.FEATURE"

        @JvmStatic
        fun newInstance(email: FormToEmail) = FormToEmailFragment().apply {
            arguments = Bundle(1).apply {
                putParcelable(FEATURE, email)
            }
        }
    }
}
