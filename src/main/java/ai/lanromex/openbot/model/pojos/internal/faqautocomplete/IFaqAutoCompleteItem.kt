/*
 * Three nullable strings: a question with its faq and journey ids.
 */
package ai.lanromex.openbot.model.pojos.internal.faqautocomplete

class IFaqAutoCompleteItem(val question: String?, val faqId: String?, val journeyId: String?)
