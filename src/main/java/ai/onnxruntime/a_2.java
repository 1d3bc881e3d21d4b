package ai.onnxruntime;

import com.dw.communication.AccountStore;
import com.dw.communication.CommunicatorUtils;
import com.dw.communication.ContactRequest;
import com.dw.communication.LanguagePack;
import com.dw.communication.ModelSource;
import com.dw.communication.TypedLabel;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Maps a value by kind: 2 and 3 give a contact's shown name and e-mail, 4 a language pack's id and
 * 5 a model source's id as sort keys, 14 a span label's text as the last tie-breaker, and 11 and 15
 * a new empty list for a missing map entry.
 */
public final class a_2 implements Function {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 2:
                return CommunicatorUtils.displayNameOf((ContactRequest) value);
            case 3:
                return AccountStore.normalizeKey(((ContactRequest) value).email);
            case 4:
                return ((LanguagePack) value).id;
            case 5:
                return ((ModelSource) value).id;
            case 14:
                return ((TypedLabel) value).text;
            default:
                return new ArrayList();
        }
    }
}
