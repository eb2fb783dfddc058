// Cloud Code of the local parse-server (stubs/parse-server) that stands in for the app's hosted Parse backend.
// PostgreSQL adapter: equality on an Array column ({"bird_regions":"x"}, MongoDB "array contains")
// fails with "invalid input syntax for type json"; rewrite it to {"bird_regions":{"$all":["x"]}}.
Parse.Cloud.beforeFind('Birds', (req) => {
  const v = (req.query.toJSON().where || {}).bird_regions;
  if (typeof v === 'string' || typeof v === 'number') {
    req.query.containsAll('bird_regions', [v]);
  }
});
