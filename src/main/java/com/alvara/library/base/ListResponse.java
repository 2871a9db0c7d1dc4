/*
 * Holds one page of a paged list as Gson fills it from the JSON: callers read the rows from
 * getData and the page count through getMeta, getPagination and getTotal_pages.
 */
package com.alvara.library.base;

import java.util.List;

/**
 * One page of a list request: {"data": [...], "meta": {"pagination": {"total_pages": n}}}.
 */
public class ListResponse<T> {

    /**
     * Null when the answer has no data key.
     */
    private List<T> data;
    private Meta meta;

    public List<T> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Meta {
        private Pagination pagination;

        public Pagination getPagination() {
            return pagination;
        }
    }

    public static class Pagination {
        private int total_pages;

        public int getTotal_pages() {
            return total_pages;
        }
    }
}
