/*
 * Declares the live-chat operations as Kotlin suspend functions seen from Java. Each method takes
 * a Continuation as its last parameter and returns Object, which is either the result or Kotlin's
 * suspension marker; when the call suspends, the result comes later through the continuation. The
 * continuation's type argument is the real result, such as ILiveChatForm for fetchForm or Boolean
 * for the chat, profile and message calls. No method has a body, so all behavior and any state
 * shared between calls belong to the implementing class. loadChat takes no input but its
 * continuation, so its result can only come from that state.
 */
package chat.data;

import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData;
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer;
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackAdditionalQuestion;
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm;
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData;
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatTeam;
import ai.lanromex.openbot.model.pojos.internal.location.ILocation;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LiveChatService {
    @Nullable
    Object fetchForm(@Nullable String audienceId, @Nullable String token, @NotNull Continuation<? super ILiveChatForm> continuation);

    /**
     * Arguments are positional and sixteen are String, so a swap compiles silently. Unlike
     * fetchForm, which takes audienceId before token, this takes token first and requires a
     * non-null audienceId. Name comes before email here, the reverse of updateChat.
     */
    @Nullable
    Object startChat(@Nullable String token, @NotNull String audienceId, @Nullable String source, boolean reusePreviousChat, @Nullable Object extra,
                     @Nullable String name, @Nullable String email, @Nullable String phone, @Nullable String company, @Nullable String url,
                     @Nullable String originator, @Nullable String message, @Nullable String language,
                     @Nullable Integer width, @Nullable Integer height, @Nullable String timezone, @Nullable String reference, @Nullable String source2,
                     @Nullable String country, @Nullable String region, @Nullable List<ILiveChatTeam> teams,
                     @Nullable ILocation location, @Nullable Object extra2, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object closeChat(@NotNull ILiveChatData chatData, @NotNull Continuation<? super Boolean> continuation);

    /**
     * Accepts a null chatData, whereas closeChat, fetchFeedbackQuestion and submitFeedback require
     * one. Its ten String parameters start with email before name, an order that differs from
     * startChat.
     */
    @Nullable
    Object updateChat(@Nullable ILiveChatData chatData, @Nullable String email, @Nullable String name, @Nullable String phone, @Nullable String company,
                      @Nullable String message, @Nullable String url, @Nullable Object extra, @Nullable String originator, @Nullable Object extra2,
                      @Nullable String language, @Nullable String timezone, @Nullable String reference, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object submitProfile(@Nullable String token, @Nullable String audienceId, @Nullable String firstName, @Nullable String lastName,
                         @Nullable String email, @Nullable String phone, @NotNull Continuation<? super Boolean> continuation);

    /**
     * Here text sits between token and audienceId, so arguments passed in submitProfile's order
     * would land in the wrong slots without a compile error.
     */
    @Nullable
    Object sendMessage(@Nullable String token, @Nullable String text, @Nullable String audienceId, @Nullable String messageType, @Nullable String name,
                       @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object uploadPhoto(@NotNull String chatId, @NotNull File file, @NotNull String audienceId,
                       @NotNull Continuation<? super ILiveChatPhotoData> continuation);

    @Nullable
    Object saveChat(@Nullable ILiveChatData chatData, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object loadChat(@NotNull Continuation<? super ILiveChatData> continuation);

    /**
     * stage is a plain int with no range given in the type. The question object it delivers is the
     * type submitFeedback takes back, where that argument may be null.
     */
    @Nullable
    Object fetchFeedbackQuestion(@NotNull ILiveChatData chatData, int stage, @NotNull Continuation<? super ILiveChatFeedbackAdditionalQuestion> continuation);

    @Nullable
    Object submitFeedback(@NotNull ILiveChatData chatData, @Nullable ILiveChatFeedbackAdditionalQuestion feedback, @NotNull Continuation<? super ILiveChatDataContainer> continuation);
}
