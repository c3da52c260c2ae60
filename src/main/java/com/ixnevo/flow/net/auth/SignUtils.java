/*
 * Produces a Base64 HmacSHA256 signature over a canonical text built from the request. That text
 * holds the upper-cased method, the values of three fixed headers, the selected headers as sorted
 * lowercase key:value lines, and then the path with a sorted query. sign lowercases the header
 * keys first, so every later lookup uses lowercase names. Any change to the order, separators or
 * casing changes every signature, and the server must still accept it.
 */
package com.ixnevo.flow.net.auth;

import android.text.TextUtils;

import com.ixnevo.flow.net.util.Base64Codec;
import com.ixnevo.flow.net.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 计算请求签名
 */
public class SignUtils {

    /**
     * 单独拼入待签名字符串、不计入CanonicalHeaders的HTTP头
     */
    private static final List<String> IGNORED_HEADERS = new ArrayList<String>();

    static {
        // The list order sets the order these values take in the string to sign: MD5, then type,
        // then date.
        IGNORED_HEADERS.add("Content-MD5");
        IGNORED_HEADERS.add("Content-Type");
        IGNORED_HEADERS.add("Date");
    }

    /**
     * 计算签名
     * @param appSecret 授权密钥
     * @param method HTTP方法名 即HTTP Method，无需特殊处理，如GET、POST等
     * @param path HTTP请求路径，无需特殊处理
     * @param headers HTTP请求头 无需特殊处理
     * @param parameters HTP请求参数 Map参数：key-值为参数名，value-值为参数值，一个参数名可对应多个值
     * @param includeHeaders 参与签名的HTTP请求头key 由调用者指定，按照标准HTTP请求头填写即可，其中X-Ca-Signature是唯一不允许指定的项
     * @return Base64编码的HmacSHA256签名
     */
    public static String sign(String appSecret, 
                              String method, 
                              String path, 
                              Map<String, String> headers, 
                              Map<String, String[]> parameters, 
                              List<String> includeHeaders) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] sha256_HMAC_KEY = appSecret.getBytes("UTF-8");
            // The UTF-8 bytes of the secret are used directly as the key; a null secret fails here
            // and leaves as SignException.
            mac.init(new SecretKeySpec(sha256_HMAC_KEY, 0 , sha256_HMAC_KEY.length, "HmacSHA256"));
            
            String str_to_sign = buildStringToSign(method, path, lowercaseKeys(headers), parameters, includeHeaders);
            return Base64Codec.encode(mac.doFinal(str_to_sign.getBytes("UTF-8")));
        } catch (Exception e) {
            // Every failure, checked or not, becomes the unchecked SignException with its cause
            // attached.
            throw new SignException("Sign Error.", e);
        }
    }
    
    /**
     * Builds a new map and leaves the caller's map unchanged; if two keys differ only in case,
     * whichever the source map yields last wins.
     */
    private static Map<String,String> lowercaseKeys(Map<String, String> headers) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> en : headers.entrySet()) {
            result.put(en.getKey().toLowerCase(), en.getValue());
        }
        return result;
    }
    
    /**
     * 构造待签名的字符串
     * @param method HTTP方法名 即HTTP Method，无需特殊处理，如GET、POST等
     * @param path HTTP请求路径，无需特殊处理
     * @param headers HTTP请求头 无需特殊处理
     * @param parameters HTP请求参数 Map参数：key-值为参数名，value-值为参数值，一个参数名可对应多个值
     * @param includeHeaders 参与签名的HTTP请求头key 由调用者指定，按照标准HTTP请求头填写即可，其中X-Ca-Signature是唯一不允许指定的项
     * @return 待签名字符串
     */
    private static String buildStringToSign(String method, 
                                            String path, 
                                            Map<String, String> headers, 
                                            Map<String, String[]> parameters,
                                            List<String> includeHeaders) {
        // Example: a POST with Content-MD5 m, Content-Type t, no Date, signed header
        // x-ca-request-nonce n, path /p and parameters b=[2,1], a=[x] yields
        // POST\nm\nt\n\nx-ca-request-nonce:n\n/p?a=x&b=1,2.
        StringBuilder sb = new StringBuilder() ;
        
        sb.append(method.toUpperCase()).append("\n");
        
        if (null != headers) {
            // Absent fixed headers are skipped entirely instead of leaving an empty line, so the
            // number of lines depends on which are present.
            for (String key : IGNORED_HEADERS) {
                key = key.toLowerCase();
                if (null != headers.get(key)) {
                    sb.append(headers.get(key));
                    sb.append("\n");
                }
            }
        }
        // This blank line always follows the fixed-header block, even when headers is null.
        sb.append("\n");
        
        // 构造headers
        sb.append(buildCanonicalHeaders(headers, includeHeaders));
        
        // 构造resource
        sb.append(buildResource(path, parameters));
        
        return sb.toString() ;
    }
    
    /**
     * 构造资源字符串
     * @param path 请求路径
     * @param parameters 请求参数
     * @return 资源字符串
     */
    private static String buildResource(String path, Map<String, String[]> parameters) {
        StringBuilder sb = new StringBuilder();
        // A null or blank path adds nothing, which leaves only the query, if there is one.
        if (StringUtils.hasText(path)) {
            sb.append(path);
        }
        String query = buildQuery(parameters);
        if (0 < query.length()) {
            sb.append("?");
            sb.append(query);
        }
        return sb.toString();
    }
    
    /**
     * 构造参数字符串，参数名按字典序排列，同名参数的值排序后以逗号连接
     * 
     * @param parameters 请求参数
     * @return 参数字符串
     */
    private static String buildQuery(Map<String, String[]> parameters) {
        String query = "";
        if (null != parameters && parameters.size() > 0) {
            // The TreeMap sorts names in case-sensitive String order, so uppercase names come
            // before lowercase ones.
            Map<String, String> m = new TreeMap<String, String>();
            for (Map.Entry<String, String[]> en : parameters.entrySet()) {
                // Names failing StringUtils.hasText are dropped; a null value array becomes an
                // empty string through joinValues, which gives name= in the output.
                if (StringUtils.hasText(en.getKey())) {
                    String[] value = en.getValue();
                    
                    m.put(en.getKey(), joinValues(value, ","));
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> en : m.entrySet()) {
                if (StringUtils.hasText(en.getKey())) {
                    if (0 < sb.length()) {
                        sb.append("&");
                    }
                    sb.append(en.getKey()).append("=");
                    if (null != en.getValue()) {
                        sb.append(en.getValue());
                    }
                }
            }
            query = sb.toString();
        }
        return query;
    }
    
    private static String joinValues(String[] values, String separator) {
        String value = "";
        if (null != values) {
            // Sorts the caller's array in place before joining, so the arrays passed in end up
            // reordered; for example ["2","1"] gives 1,2.
            Arrays.sort(values);
            value = TextUtils.join(separator, values);
        }
        return value;
    }
    /**
     * 构造CanonicalHeaders
     * @param headers HTTP请求头 无需特殊处理
     * @param includeHeaders 参与签名的HTTP请求头key 由调用者指定，按照标准HTTP请求头填写即可，其中X-Ca-Signature是唯一不允许指定的项
     * @return CanonicalHeaders字符串
     */
    private static String buildCanonicalHeaders(Map<String, String> headers, List<String> includeHeaders) {
        StringBuilder sb = new StringBuilder();
        if (null != includeHeaders) {
            // The TreeSet drops duplicates and orders the names, so the order of includeHeaders
            // has no effect.
            Set<String> filterHeaders = new TreeSet<String>();
            for (String key : includeHeaders) {
                filterHeaders.add(key.toLowerCase().trim());
            }
            
            // The signature header and the three fixed headers are removed, so none of them
            // appears among the canonical headers.
            filterHeaders.remove("X-Ca-Signature".toLowerCase());
            
            for (String key : IGNORED_HEADERS) {
                filterHeaders.remove(key.toLowerCase());
            }
            
            // With null headers nothing is emitted; a requested name missing from headers still
            // produces an empty key: line.
            if (null != headers) {
                for (String key : filterHeaders) {
                    sb.append(key).append(":");
                    String v = headers.get(key);
                    if (null != v) {
                        sb.append(v);
                    }
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Unchecked wrapper for any failure inside sign.
     */
    public static class SignException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SignException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
