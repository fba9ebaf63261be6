/*
 * Declares generic data-access operations that work on an object, its class or a table name, with
 * optional where and order-by clauses; each method passes failures to callers as a checked
 * Exception.
 */
package ir.dorrora.android.DataAccess;

import java.util.List;
import java.util.Map;

public interface IAbstractDAO {

    long insert(Object cls) throws Exception;

    int update(Object cls, String where) throws Exception;

    int update(String tblName, Map<String, String> map_Update, String where) throws Exception;

    int delete(Class<?> cls, String where) throws Exception;

    List<?> selectMany(Class<?> cls, String orderBy) throws Exception;

    Object selectOne(Class<?> cls, String where, String orderBy) throws Exception;

    long Count(String tableName) throws Exception;

    void truncated(String tableName) throws Exception;
}
