var config = {"is_update": 1, "version": "1.0.1", "downUrl": "{{base}}/app.apk", "apiUrl": "{{base}}", "describe": "<b>1.0.1</b><br>修复已知问题<br>新增图片保存"};
