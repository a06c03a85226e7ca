package pellerex.transportapi;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

/**
 * Holds either a left value (by convention a failure) or a right value (a result), never both.
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isRight;

    private Either(L left, R right, boolean isRight) {
        this.left = left;
        this.right = right;
        this.isRight = isRight;
    }

    @NonNull
    public static <L, R> Either<L, R> makeLeft(@NonNull L left) {
        return new Either<>(Preconditions.checkNotNull(left), null, false);
    }

    @NonNull
    public static <L, R> Either<L, R> makeRight(@NonNull R right) {
        return new Either<>(null, Preconditions.checkNotNull(right), true);
    }

    public boolean isLeft() {
        return !isRight;
    }

    public boolean isRight() {
        return isRight;
    }

    /**
     * The right value; throws IllegalStateException when this holds a left value.
     */
    @NonNull
    public R getRightUnsafe() {
        Preconditions.checkState(isRight, "Either holds a left value");
        return right;
    }
}
