// Part of the stand-in of the app's server: homework (task/tasklist, testunitlist, subjectlist,
// errorlist, taskupload, errorupload).
package com.nordaza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Tasks of data/homework.json: {id, name, bookId (a homework book), unit, members (the students
 * given it), questions (big questions, each with smallQuestions; a small's question and a
 * matching answer may be written as JSON objects, the app gets them as strings)}.
 * Table "submissions" holds one row per graded small question: memberId, taskId, questionId,
 * smallId, answer, right (boolean), time (ms), redo (true when sent from the error book). A task is
 * done once the member has a row of it that is no redo; a small question is in the error book while
 * the member's latest row of it is wrong.
 */
public class HomeworkRoutes {
    public static void register(StubServer server) {
        server.route("task/tasklist", HomeworkRoutes::taskList);
        server.route("task/testunitlist", HomeworkRoutes::unitTaskList);
        server.route("task/subjectlist", HomeworkRoutes::subjectList);
        server.route("task/errorlist", HomeworkRoutes::errorList);
        server.route("task/taskupload", req -> upload(req, false));
        server.route("task/errorupload", req -> upload(req, true));
    }

    /** The tasks given to the member, each with isdo. */
    static Object taskList(Req req) {
        Store.User u = req.requireUser();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject task : tasks(req.store())) {
            for (JsonElement member : task.getAsJsonArray("members")) {
                if (member.getAsString().equals(u.id)) {
                    list.add(listItem(req.store(), u.id, task, task.get("name").getAsString()));
                }
            }
        }
        return list;
    }

    /** The unit tasks of the member's homework book, named with their unit. */
    static Object unitTaskList(Req req) {
        Store.User u = req.requireUser();
        JsonElement book = req.store().map("homeworkchoice").get(u.id);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject task : tasks(req.store())) {
            if (book != null && task.has("unit") && task.get("bookId").getAsString().equals(book.getAsString())) {
                list.add(listItem(req.store(), u.id, task, task.get("unit").getAsString() + " " + task.get("name").getAsString()));
            }
        }
        return list;
    }

    private static JsonObject listItem(Store store, String memberId, JsonObject task, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("id", task.get("id").getAsString());
        item.addProperty("name", name);
        item.addProperty("isdo", isDone(store, memberId, task.get("id").getAsString()) ? 1 : 0);
        return item;
    }

    /** params memberId, taskId: the questions; once done, with the member's graded answers. */
    static Object subjectList(Req req) {
        Store.User u = req.requireUser();
        JsonObject task = task(req.store(), req.param("taskId"));
        if (task == null) {
            return Reply.fail(Reply.FAIL, "没有这份作业");
        }
        boolean done = isDone(req.store(), u.id, task.get("id").getAsString());
        Map<String, JsonObject> answers = done ? latestRows(req.store(), u.id, false) : new HashMap<String, JsonObject>();
        JsonArray list = new JsonArray();
        for (JsonElement q : task.getAsJsonArray("questions")) {
            JsonObject big = copyBig(q.getAsJsonObject(), task, u.id);
            for (JsonElement s : big.getAsJsonArray("smallQuestions")) {
                JsonObject row = answers.get(key(task.get("id").getAsString(), s.getAsJsonObject().get("smallid").getAsString()));
                if (row != null) {
                    s.getAsJsonObject().addProperty("useranswer", row.get("answer").getAsString());
                    s.getAsJsonObject().addProperty("isdo", row.get("answer").getAsString().isEmpty() ? 0 : 1);
                    s.getAsJsonObject().addProperty("istrue", row.get("right").getAsBoolean() ? "1" : "0");
                }
            }
            list.add(big);
        }
        return questionData(done, list);
    }

    /** The member's wrong small questions, under their big questions, unanswered. */
    static Object errorList(Req req) {
        Store.User u = req.requireUser();
        Map<String, JsonObject> latest = latestRows(req.store(), u.id, true);
        JsonArray list = new JsonArray();
        for (JsonObject task : tasks(req.store())) {
            for (JsonElement q : task.getAsJsonArray("questions")) {
                JsonObject big = copyBig(q.getAsJsonObject(), task, u.id);
                JsonArray wrong = new JsonArray();
                for (JsonElement s : big.getAsJsonArray("smallQuestions")) {
                    JsonObject row = latest.get(key(task.get("id").getAsString(), s.getAsJsonObject().get("smallid").getAsString()));
                    if (row != null && !row.get("right").getAsBoolean()) {
                        wrong.add(s);
                    }
                }
                if (wrong.size() > 0) {
                    big.add("smallQuestions", wrong);
                    list.add(big);
                }
            }
        }
        return questionData(false, list);
    }

    private static JsonObject questionData(boolean done, JsonArray list) {
        JsonObject data = new JsonObject();
        data.addProperty("isdo", done ? 1 : 0);
        data.add("list", list);
        return data;
    }

    /**
     * JSON data {task_id, id, list: [{memberId, task_id (the big question), test_id (the small
     * question), istrue, answer, temp_task_id (error book: the row's own task)}]}. Each answer is
     * graded against the key (the app's istrue is not trusted) and stored; a small question
     * without a key is not graded. Replies with the number right of those graded.
     */
    static Object upload(Req req, boolean redo) {
        Store.User u = req.requireUser();
        JsonObject body = req.json() == null ? null : req.json().getAsJsonObject("data");
        if (body == null || !body.has("list")) {
            return Reply.fail(Reply.FAIL, "没有答案");
        }
        int right = 0;
        int total = 0;
        for (JsonElement e : body.getAsJsonArray("list")) {
            JsonObject row = e.getAsJsonObject();
            String taskId = redo && row.has("temp_task_id") ? row.get("temp_task_id").getAsString() : req.param("task_id");
            JsonObject task = task(req.store(), taskId);
            JsonObject big = task == null ? null : child(task.getAsJsonArray("questions"), "id", string(row, "task_id"));
            JsonObject small = big == null ? null : child(big.getAsJsonArray("smallQuestions"), "smallid", string(row, "test_id"));
            if (small == null || !small.has("answer")) {
                continue;
            }
            String answer = string(row, "answer");
            boolean ok = grade(big.get("type").getAsString(), small.get("answer"), answer);
            JsonObject submission = new JsonObject();
            submission.addProperty("memberId", u.id);
            submission.addProperty("taskId", taskId);
            submission.addProperty("questionId", big.get("id").getAsString());
            submission.addProperty("smallId", small.get("smallid").getAsString());
            submission.addProperty("answer", answer);
            submission.addProperty("right", ok);
            submission.addProperty("time", System.currentTimeMillis());
            submission.addProperty("redo", redo);
            req.store().table("submissions").add(submission);
            total++;
            right += ok ? 1 : 0;
        }
        if (total == 0) {
            return Reply.fail(Reply.FAIL, "没有可批改的答案");
        }
        JsonObject data = new JsonObject();
        data.addProperty("right", right);
        data.addProperty("total", total);
        return data;
    }

    /**
     * Matching (type "4"): every key of the answer key linked to the same son or sons, in any
     * order. Others: the ",,"-joined parts equal the key's, trimmed, none empty.
     */
    static boolean grade(String type, JsonElement key, String answer) {
        if (answer.trim().isEmpty()) {
            return false;
        }
        if (type.equals("4")) {
            JsonObject keys = key.isJsonObject() ? key.getAsJsonObject() : JsonParser.parseString(key.getAsString()).getAsJsonObject();
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(answer);
            } catch (RuntimeException e) {
                return false;
            }
            if (!parsed.isJsonObject()) {
                return false;
            }
            for (Map.Entry<String, JsonElement> e : keys.entrySet()) {
                JsonElement given = parsed.getAsJsonObject().get(e.getKey());
                if (given == null || !group(given.getAsString()).equals(group(e.getValue().getAsString()))) {
                    return false;
                }
            }
            return true;
        }
        return parts(answer).equals(parts(key.getAsString()));
    }

    /** "(A|C)" -> {A, C}. */
    private static TreeSet<String> group(String value) {
        TreeSet<String> set = new TreeSet<>(Arrays.asList(value.replace("(", "").replace(")", "").split("\\|")));
        set.remove("");
        return set;
    }

    private static List<String> parts(String value) {
        List<String> list = new ArrayList<>();
        for (String part : value.split(",,", -1)) {
            list.add(part.trim());
        }
        return list;
    }

    private static boolean isDone(Store store, String memberId, String taskId) {
        List<JsonObject> rows = store.table("submissions");
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("memberId").getAsString().equals(memberId) && row.get("taskId").getAsString().equals(taskId)
                        && !row.get("redo").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The member's latest row per taskId/smallId (rows come in time order); redo rows only when asked. */
    private static Map<String, JsonObject> latestRows(Store store, String memberId, boolean withRedo) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        List<JsonObject> rows = store.table("submissions");
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (row.get("memberId").getAsString().equals(memberId) && (withRedo || !row.get("redo").getAsBoolean())) {
                    latest.put(key(row.get("taskId").getAsString(), row.get("smallId").getAsString()), row);
                }
            }
        }
        return latest;
    }

    private static String key(String taskId, String smallId) {
        return taskId + "/" + smallId;
    }

    private static List<JsonObject> tasks(Store store) {
        List<JsonObject> rows = store.table("homework");
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    private static JsonObject task(Store store, String id) {
        for (JsonObject task : tasks(store)) {
            if (task.get("id").getAsString().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /** The element of the array whose field has the value, or null. */
    private static JsonObject child(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A big question as the app reads it: its task and member, its JSON contents as strings. */
    private static JsonObject copyBig(JsonObject question, JsonObject task, String memberId) {
        JsonObject big = question.deepCopy();
        big.addProperty("taskid", task.get("id").getAsString());
        big.addProperty("studentId", memberId);
        for (JsonElement s : big.getAsJsonArray("smallQuestions")) {
            JsonObject small = s.getAsJsonObject();
            small.addProperty("question_id", big.get("id").getAsString());
            small.addProperty("studentId", memberId);
            for (String field : new String[] { "question", "answer" }) {
                if (small.has(field) && small.get(field).isJsonObject()) {
                    small.addProperty(field, small.get(field).toString());
                }
            }
        }
        return big;
    }
}
