/*
 * Converts response models to domain values, either a single model into a Guava Optional or a list
 * into an ImmutableList. A null model or a null list is treated as empty.
 */
package app.client.response;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.models.ResponseModel;

public final class ResponseModelConverter {

    public static <T, TType extends ResponseModel<T>> com.google.common.base.Optional<T> toDomainOptional(@androidx.annotation.Nullable() TType model) {
        return Optional.fromNullable(model).transform(ResponseModel::toDomain);
    }

    public static <T, TType extends ResponseModel<T>> ImmutableList<T> toDomainList(@androidx.annotation.Nullable() List<TType> models) {
        // A null list is replaced by an empty one, which yields an empty ImmutableList instead of
        // a NullPointerException.
        final List<TType> aList = models == null ? new ArrayList<>(0) : models;
        final List<T> result = new ArrayList<>(aList.size());

        for (TType model : aList) {
            result.add(model.toDomain());
        }

        return ImmutableList.copyOf(result);
    }
}
