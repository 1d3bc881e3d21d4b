package logging;

import com.dw.communication.TaskHelper;

/**
 * The timing part of one log event, taken from its builder: the duration, the three item lists
 * and the status.
 */
public final class TextFieldAction {

    public final Object duration;
    public final Object firstItems;
    public final Object secondItems;
    public final Object thirdItems;
    public final Object status;

    public TextFieldAction(TaskHelper builder) {
        this.duration = builder.primary;
        this.firstItems = builder.quaternary;
        this.secondItems = builder.tertiary;
        this.thirdItems = builder.secondary;
        this.status = builder.quinary;
    }
}
