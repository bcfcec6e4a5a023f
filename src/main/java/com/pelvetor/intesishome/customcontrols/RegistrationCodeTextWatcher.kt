package com.pelvetor.intesishome.customcontrols

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale
import kotlin.text.Regex

/**
 * Keeps an EditText as an upper-case alphanumeric registration code of up to 25 characters, shown
 * in groups of 5 joined by "-".
 */
class RegistrationCodeTextWatcher(private val editText: EditText) : TextWatcher {
    /**
     * Last accepted formatted text; used to spot a deleted hyphen and to restore the field when
     * input exceeds 25 characters.
     */
    private var mPreviousCode: String? = null

    companion object {
        private const val REGISTRATION_CODE_LENGTH = 25
        private const val GROUP_LENGTH = 5
        private const val SEPARATOR = "-"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Upper-casing happens before filtering, so lower-case letters are kept as capitals.
        val enteredCode = editText.text.toString().toUpperCase(Locale.getDefault())
        val cleanCode = clearNonAllowedCharacters(enteredCode)
        var formattedCode = formatRegistrationCode(cleanCode)
        val position = editText.selectionStart
        formattedCode = handleHyphenDeletion(enteredCode, formattedCode, position)
        // The cursor shift equals the length change from formatting, e.g. typing a fifth character
        // "ABCDE" becomes "ABCDE-", a shift of +1.
        setCodeEdit(cleanCode, formattedCode, position, formattedCode.length - enteredCode.length)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Delete the non-allowed characters from the code introduced by the user.
     * @param registrationCode Value introduced by the user.
     * @return String with the non-allowed characters removed.
     */
    private fun clearNonAllowedCharacters(registrationCode: String): String {
        val regex = Regex("[^A-Za-z0-9]")
        return regex.replace(registrationCode, "")
    }

    /**
     * Format the registration code adding the separator every five characters.
     * @param cleanCode Registration code to format.
     * @return Formatted registration code.
     */
    private fun formatRegistrationCode(cleanCode: String): String {
        val formatted = StringBuilder()
        var count = 0
        for (character in cleanCode) {
            formatted.append(character)
            // A separator follows every fifth character, so 10 characters give "ABCDE-FGHIJ-".
            if (++count == GROUP_LENGTH) {
                formatted.append(SEPARATOR)
                count = 0
            }
        }
        // At exactly 25 characters the trailing separator is dropped, giving 29 characters with 4
        // hyphens.
        if (cleanCode.length == REGISTRATION_CODE_LENGTH) {
            formatted.deleteCharAt(formatted.length - 1)
        }
        return formatted.toString()
    }

    /**
     * Handle the deletion of a hyphen, if it has deleted one we continue deleting the previous
     * character.
     * @param enteredCode Value introduced by the user.
     * @param formattedCode Formatted registration code.
     * @param position Cursor position.
     * @return Formatted registration code.
     */
    private fun handleHyphenDeletion(
        enteredCode: String,
        formattedCode: String,
        position: Int
    ): String {
        mPreviousCode?.let { previousCode ->
            if (previousCode.length > 1) {
                // One character fewer with one hyphen fewer means the user deleted a hyphen; the
                // character before the cursor is removed as well so the deletion is not undone by
                // reformatting. A hyphen never stands first, so the cursor is then at least 1.
                if (hyphenCount(enteredCode) < hyphenCount(previousCode) &&
                    enteredCode.length == previousCode.length - 1 &&
                    formattedCode.isNotEmpty()
                ) {
                    val cleanCode = clearNonAllowedCharacters(
                        formattedCode.substring(0, position - 1) + formattedCode.substring(position)
                    )
                    return formatRegistrationCode(cleanCode)
                }
            }
        }
        return formattedCode
    }

    /**
     * Count the quantity of hyphens that contains the string provided.
     * @param formattedCode The String with the registration code formatted.
     * @return Number of hyphens.
     */
    private fun hyphenCount(formattedCode: String): Int {
        // Removing everything except hyphens leaves only the hyphens, so the length is their
        // count.
        val regex = Regex("[^-]")
        return regex.replace(formattedCode, "").length
    }

    /**
     * Set the formatted registration code to the editText and maintain the cursor position.
     * @param cleanCode Value introduced by the user without the non-allowed characters and
     * separators.
     * @param formattedCode Formatted value to assign to the editText.
     * @param position Cursor position.
     * @param diff Character count difference between the previous and subsequent formatted
     * code.
     */
    private fun setCodeEdit(
        cleanCode: String,
        formattedCode: String,
        position: Int,
        diff: Int
    ) {
        // Detached while the text is rewritten, since setText would otherwise call onTextChanged
        // again and recurse.
        editText.removeTextChangedListener(this)

        if (cleanCode.length <= REGISTRATION_CODE_LENGTH) {
            editText.setText(formattedCode)
            val newPosition = position + diff
            // A negative cursor is clamped to 0.
            editText.setSelection(if (newPosition < 0) 0 else newPosition)
            mPreviousCode = formattedCode
        } else {
            // Input longer than 25 characters is rejected by restoring the previous text with the
            // cursor at its end; with no previous text the field is cleared.
            editText.setText(mPreviousCode)
            editText.setSelection(mPreviousCode?.length ?: 0)
        }

        editText.addTextChangedListener(this)
    }

}
