/*
 * Form field models. IFormItem holds the shared label, width, required flag and identifiers, and
 * each subclass adds its own inputs. The values a user changes, such as value, selectedDate,
 * selectedItem, isChecked and the file fields, are vars, while configuration stays val.
 * IFormItemsContainer groups items untyped.
 */
package ai.lanromex.openbot.model.pojos.internal.history

import android.net.Uri
import java.util.Date

open class IFormItem(
    val isRequired: Boolean, val label: String?, val width: Float, val content: String?, val fieldId: String?, val variable: String?)

/**
 * Only this subclass supplies defaults: width 1f, both lengths 0, and null placeholder, content,
 * fieldId and variable.
 */
class IFormTextItem(
    val maxlength: Int = 0, val minlength: Int = 0, val placeholder: String? = null, var value: String? = null, val type: String?,
    prefix: String?, isRequired: Boolean, label: String?, width: Float = 1f, content: String? = null, fieldId: String? = null,
    variable: String? = null) : IFormItem(isRequired, label, width, content, fieldId, variable) {
    /**
     * The prefix is stored in a separate mutable property, so it can change after construction.
     */
    var prefixValue: String? = prefix
}

class IFormTextAreaItem(
    val maxlength: Int, val minlength: Int, val rows: Int, val placeholder: String?, var value: String?, val type: String?,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable)

class IFormRadioButtonsItem(
    val options: List<IFormItemCheckableOption>,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable)

class IFormCheckboxesItem(
    val options: List<IFormItemCheckableOption>,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable)

class IFormDateItem(
    val type: String?, val placeholder: String?, val initialDate: Date?,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable) {
    /**
     * Starts null on every instance and is kept apart from initialDate.
     */
    var selectedDate: Date? = null
}

/**
 * selectedItem is a mutable Int index into options, and nothing here checks it against the list
 * size.
 */
class IFormDropDownItem(
    val options: List<IFormItemCheckableOption>, var selectedItem: Int,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable)

class IFormFileItem(isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable) {
    /**
     * Both file properties start null until outside code assigns a chosen file.
     */
    var fileOriginalName: String? = null
    var fileUri: Uri? = null
}

class IFormButtonItem(
    val value: Any? = null, val disableAfterClick: Boolean?,
    isRequired: Boolean, label: String?, width: Float, content: String?, fieldId: String?, variable: String?)
    : IFormItem(isRequired, label, width, content, fieldId, variable)

class IFormItemCheckableOption(
    val label: String?, val optionId: String?, val fieldId: String?, var isChecked: Boolean, val value: String?)

/**
 * The elements are typed Any, so readers must check each element's class before use.
 */
class IFormItemsContainer(val items: List<Any>)
