// Part of the stand-in of the app's server: the service tab (the user's school and class:
// user/getuserinfo, arealist, classlist, joinclass, joinfalseclass, areamodify) and the report tab
// (book/getreport, computed from the answers HomeworkRoutes stores).
package com.nordaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Areas (a province/city/county tree), schools (by county) and classes (by school) are the sample
 * data of data/areas.json, schools.json and classes.json. A user's classId, schoolId, year, classNo
 * and area ids are kept in its extra keys; "0" means unset. A class joined without its number has
 * classId "0" until the student joins with the number the teacher gives (the class id).
 */
public class ServiceRoutes {
    public static void register(StubServer server) {
        server.route("user/getuserinfo", ServiceRoutes::userInfo);
        server.route("user/arealist", req -> req.store().table("areas"));
        server.route("user/classlist", ServiceRoutes::schools);
        server.route("user/joinclass", ServiceRoutes::joinClass);
        server.route("user/joinfalseclass", ServiceRoutes::joinFalseClass);
        server.route("user/areamodify", ServiceRoutes::areaModify);
        server.route("book/getreport", ServiceRoutes::report);
    }

    /** One homework's report: its latest answer to each small question graded, score out of 100. */
    static class TaskReport {
        String name;
        String time;
        int total;
        int right;
        int score;
        transient long last;
    }

    /** The reports of one day. */
    static class DayReports {
        String date;
        List<TaskReport> list = new ArrayList<>();
    }

    /**
     * A report per homework the member submitted (the error book's redo rows left out), from table
     * "submissions" that HomeworkRoutes fills; grouped by the day of the last answer, newest first.
     */
    static Object report(Req req) {
        Store.User u = req.requireUser();
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        List<JsonObject> rows = req.store().table("submissions");
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("memberId").getAsString().equals(u.id) && !row.get("redo").getAsBoolean()) {
                    latest.put(row.get("taskId").getAsString() + "/" + row.get("smallId").getAsString(), row);
                }
            }
        }
        Map<String, TaskReport> tasks = new LinkedHashMap<>();
        for (JsonObject row : latest.values()) {
            String taskId = row.get("taskId").getAsString();
            TaskReport report = tasks.get(taskId);
            if (report == null) {
                report = new TaskReport();
                report.name = find(req.store(), "homework", taskId).get("name").getAsString();
                tasks.put(taskId, report);
            }
            report.total++;
            report.right += row.get("right").getAsBoolean() ? 1 : 0;
            report.last = Math.max(report.last, row.get("time").getAsLong());
        }
        List<TaskReport> sorted = new ArrayList<>(tasks.values());
        sorted.sort((a, b) -> Long.compare(b.last, a.last));
        List<DayReports> days = new ArrayList<>();
        for (TaskReport report : sorted) {
            report.score = report.right * 100 / report.total;
            report.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(report.last));
            String date = report.time.substring(0, 10);
            if (days.isEmpty() || !days.get(days.size() - 1).date.equals(date)) {
                days.add(new DayReports());
                days.get(days.size() - 1).date = date;
            }
            days.get(days.size() - 1).list.add(report);
        }
        return days;
    }

    /** The user's school and class, "0" for what is unset; classinfo is the joined class or empty. */
    static Object userInfo(Req req) {
        Store.User u = req.requireUser();
        synchronized (req.store()) {
            JsonObject school = find(req.store(), "schools", field(u, "schoolId"));
            JsonObject joined = find(req.store(), "classes", field(u, "classId"));
            JsonObject classinfo = new JsonObject();
            classinfo.addProperty("name", joined == null ? "" : joined.get("name").getAsString());
            classinfo.addProperty("year", joined == null ? "" : joined.get("year").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("nickname", u.nickname);
            data.addProperty("classId", field(u, "classId"));
            data.addProperty("schoolId", field(u, "schoolId"));
            data.addProperty("schoolName", school == null ? "0" : school.get("name").getAsString());
            data.add("classinfo", classinfo);
            data.addProperty("year", field(u, "year"));
            data.addProperty("classNo", field(u, "classNo"));
            return data;
        }
    }

    /** The schools of the county areaId. */
    static Object schools(Req req) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> rows = req.store().table("schools");
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("areaId").getAsString().equals(req.param("areaId"))) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    /** Joins the class whose id is the number the teacher gives: the class is then certified. */
    static Object joinClass(Req req) {
        Store.User u = req.requireUser();
        synchronized (req.store()) {
            JsonObject joined = find(req.store(), "classes", req.param("classId"));
            if (joined == null) {
                return Reply.fail(Reply.FAIL, "班级编号不存在");
            }
            u.extra.put("classId", joined.get("id").getAsString());
            u.extra.put("schoolId", joined.get("schoolId").getAsString());
            u.extra.put("year", joined.get("year").getAsString());
            u.extra.put("classNo", joined.get("name").getAsString());
            return null;
        }
    }

    /** Joins by school, start year and class number, without the class's number: not certified. */
    static Object joinFalseClass(Req req) {
        Store.User u = req.requireUser();
        synchronized (req.store()) {
            if (find(req.store(), "schools", req.param("schoolId")) == null) {
                return Reply.fail(Reply.FAIL, "学校不存在");
            }
            u.extra.put("classId", "0");
            u.extra.put("schoolId", req.param("schoolId"));
            u.extra.put("year", req.param("year"));
            u.extra.put("classNo", req.param("classNo"));
            return null;
        }
    }

    static Object areaModify(Req req) {
        Store.User u = req.requireUser();
        synchronized (req.store()) {
            u.extra.put("provinceId", req.param("provinceId"));
            u.extra.put("cityId", req.param("cityId"));
            u.extra.put("countyId", req.param("countyId"));
            return null;
        }
    }

    /** A user's extra key as text, "0" when unset. */
    static String field(Store.User u, String key) {
        Object v = u.extra.get(key);
        if (v == null) {
            return "0";
        }
        return v instanceof JsonElement ? ((JsonElement) v).getAsString() : v.toString();
    }

    /** The row of the table with the given id, or null. */
    static JsonObject find(Store store, String table, String id) {
        List<JsonObject> rows = store.table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("id").getAsString().equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }
}
