/*
 * The app's data-binding mapper that DataBindingUtil creates (a build with data binding normally
 * generates it): the app's own mapper, with the mappers it depends on.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new sellalix.ru.wms4client.DataBinderMapperImpl());
    }
}
